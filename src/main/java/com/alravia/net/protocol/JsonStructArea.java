/*
 * Holds an area's id, name and city id, read from the object given to the base constructor; absent
 * numbers read as 0.
 */
package com.alravia.net.protocol;

import org.json.JSONObject;

/**
 * 区域结构
 */

public class JsonStructArea extends BaseJsonProtocol {

	public int _id;
	public int city_id;
	public String name;

	public JsonStructArea(JSONObject jsonObject) {
		super(jsonObject);
	}

	protected void initJsonBody() {
		super.initJsonBody();
		_id = jsonObject.optInt("_id");
		name = jsonObject.optString("name");
		city_id = jsonObject.optInt("city_id");
	}
}
