/*
 * On success, copies the Authorization and str strings from the response. On failure both stay
 * null, while a successful response that lacks either key gives empty text.
 */
package com.alravia.net.protocol;

public class Json_51018_Upload_Author extends BaseJsonProtocol {
	
	public String Authorization;
	public String str;

	public Json_51018_Upload_Author(String json) {
		super(json);
	}
	
	@Override
	protected void initJsonBody() {
		
		super.initJsonBody();
		
		if(isStateSuccess()){
			this.Authorization = jsonObject.optString("Authorization");
			this.str = jsonObject.optString("str");
		}
	}
}
