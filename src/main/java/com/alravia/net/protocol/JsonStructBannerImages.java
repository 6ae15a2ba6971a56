/*
 * Parses a titled group of banners at a location, turning each element of the images array into a
 * JsonStructBanner appended to the list that init() created.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonStructBannerImages extends BaseJsonProtocol {

	public int location;
	public String title;
	public ArrayList<JsonStructBanner> images;

	public JsonStructBannerImages(JSONObject jsonObject) {
		super(jsonObject);
	}

	protected void init() {
		super.init();
		// 在父类构造中初始化，避免字段初始化覆盖解析结果
		title = "";
		images = new ArrayList<JsonStructBanner>();
	}

	protected void initJsonBody() {
		super.initJsonBody();
		location = jsonObject.optInt("location");
		title = jsonObject.optString("title");
		JSONArray imagesArray = jsonObject.optJSONArray("images");
		if (imagesArray != null)
			for (int i = 0; i < imagesArray.length(); i++) {
				// A non-object element gives null here, which still adds a banner with R 0 and
				// default fields.
				JSONObject jsObj = imagesArray.optJSONObject(i);
				JsonStructBanner banner = new JsonStructBanner(jsObj);
				images.add(banner);
			}
	}
}
