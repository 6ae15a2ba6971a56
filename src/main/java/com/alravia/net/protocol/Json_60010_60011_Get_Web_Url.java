/*
 * Parses a 60010 or 60011 reply into a title and urlHtml, which ends up holding Base64-decoded
 * text.
 */
package com.alravia.net.protocol;

import android.util.Base64;

import com.alravia.util.Utilities;

//60010 / 60011 获取资讯内容
public class Json_60010_60011_Get_Web_Url extends BaseJsonProtocol{

	public String urlHtml;
	public String title;
	public Json_60010_60011_Get_Web_Url(String json) {
		super(json);
	}
	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		
		urlHtml = jsonObject.optString("data");
		title = jsonObject.optString("title");
		
		// optString returns an empty string for a missing key, so a reply without "data" falls
		// back to "url".
		if (Utilities.isEmpty(urlHtml)) {//60011
			urlHtml = jsonObject.optString("url");
		}
		
		// Invalid Base64 makes Base64.decode throw IllegalArgumentException, and an empty input
		// decodes to an empty string.
		urlHtml = new String(Base64.decode(urlHtml, Base64.DEFAULT));
	}
}
