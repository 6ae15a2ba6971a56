/*
 * Reads the single "name" string from the response body; optString gives empty text when the key
 * is absent.
 */
package com.alravia.net.protocol;

public class Json_50006_Select_Community extends BaseJsonProtocol {

	public String name;
	
	public Json_50006_Select_Community(String json) {
		super(json);
	}
	
	@Override
	protected void initJsonBody() {
		
		super.initJsonBody();

		name = jsonObject.optString("name");
	}
}
