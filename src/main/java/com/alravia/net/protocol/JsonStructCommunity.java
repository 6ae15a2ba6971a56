/*
 * Holds a community's id and name and the ids of its city and area; an absent number reads as 0
 * and an absent name as an empty string.
 */
package com.alravia.net.protocol;

import org.json.JSONObject;

/**
 * 社区结构
 */

public class JsonStructCommunity extends BaseJsonProtocol {

	public JsonStructCommunity(JSONObject jsonObject) {
		super(jsonObject);
	}

	public int _id;
	public String name;
	public int city_id;
	public int area_id;

	protected void initJsonBody() {
		super.initJsonBody();
		_id = jsonObject.optInt("_id");
		name = jsonObject.optString("name");
		city_id = jsonObject.optInt("city_id");
		area_id = jsonObject.optInt("area_id");
	}
}
