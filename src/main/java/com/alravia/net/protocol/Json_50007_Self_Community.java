/*
 * Copies four top-level response fields into public fields: the integer _id, and the name,
 * city_name and area_name strings. A missing key defaults to 0 or to empty text.
 */
package com.alravia.net.protocol;

public class Json_50007_Self_Community extends BaseJsonProtocol{

	public int _id;
	public String name;
	public String city_name;
	public String area_name;
	
	public Json_50007_Self_Community(String json) {
		super(json);
	}
	
	@Override
	protected void initJsonBody() {
		
		super.initJsonBody();
		
		_id = jsonObject.optInt("_id");
		city_name = jsonObject.optString("city_name");
		area_name = jsonObject.optString("area_name");
		name = jsonObject.optString("name");
	}
}
