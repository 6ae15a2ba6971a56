/*
 * Holds a post class's id, name and color, read once the base constructor accepts a non-null
 * object.
 */
package com.alravia.net.protocol;

import org.json.JSONObject;

/**
 * 圈子类型结构
 */
public class JsonStructHubPostClass extends BaseJsonProtocol{

	public int _id;
	public String name;
	public String color;
	
	public JsonStructHubPostClass(JSONObject jsonObject) {
		super(jsonObject);
	}
	
	protected void initJsonBody(){
		super.initJsonBody();
		JSONObject jObject = jsonObject;
		_id = jObject.optInt("_id");
		name = jObject.optString("name");
		color = jObject.optString("color");
	}

}
