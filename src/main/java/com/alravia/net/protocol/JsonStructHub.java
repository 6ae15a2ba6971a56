/*
 * Holds a hub's id, name, icon, text, count of new posts, and its follow and cancelled flags, read
 * once the base constructor accepts a non-null object.
 */
package com.alravia.net.protocol;

import org.json.JSONObject;

/**
 * 热门社团.
 */

public class JsonStructHub extends BaseJsonProtocol {

	public int _id;
	public int new_topics_count;// 最新动态数
	public boolean is_canceled;// 是否被取消
	public String name;
	public String icon;
	public String text;
	public boolean attention;// 是否已经关注

	public JsonStructHub(JSONObject jsonObject) {
		super(jsonObject);
	}
	
	protected void init(){
		super.init();
		new_topics_count = 0;
	}

	protected void initJsonBody() {
		super.initJsonBody();
		JSONObject jObject = jsonObject;
		// jsonObject is non-null here, since the base class calls initJsonBody only for a non-null
		// object.
		_id = jObject.optInt("_id");
		new_topics_count = jObject.optInt("new_topics_count");// 最新动态数
		name = jObject.optString("name");
		icon = jObject.optString("icon");
		text = jObject.optString("text");
		attention = jObject.optBoolean("attention");// 是否已经关注
		is_canceled = jObject.optBoolean("is_canceled");
	}
}
