/*
 * Holds one delivery option read from JSON, plus selection state for showing it in a list.
 */
package com.alravia.net.protocol;

import android.widget.ImageView;

import org.json.JSONObject;

public class JsonStructSendType extends BaseJsonProtocol {
	/**
	 * 配送ID
	 */
	public int _id;
	public String name;
	/**
	 * selectImg and isSelected are not filled from JSON. They stay null and false until other code
	 * sets them.
	 */
	public ImageView selectImg;
	public boolean isSelected;
	public JsonStructSendType(JSONObject jsonObject) {
		super(jsonObject);
	}
	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		_id = jsonObject.optInt("_id");
		name = jsonObject.optString("name");
	}

}
