/*
 * Holds a city's numeric id and name, read once the base constructor accepts a non-null object.
 */
package com.alravia.net.protocol;

import org.json.JSONObject;

/**
 * 城市结构
 */

public class JsonStructCity extends BaseJsonProtocol {

	public JsonStructCity(JSONObject jsonObject) {
		super(jsonObject);
	}

	public int _id;
	public String name;

	protected void initJsonBody() {
		super.initJsonBody();
		_id = jsonObject.optInt("_id");
		name = jsonObject.optString("name");
	}
}
