/*
 * Holds one of the user's events read key by key from a JSON object. enr_type tells a sign-up
 * event from a crowdfunding event, matching the two constants.
 */
package com.alravia.net.protocol;

import org.json.JSONObject;

public class JsonStructMyEvent extends BaseJsonProtocol {
	public static final int SIGN_UP_EVENT = 0;//报名活动
	public static final int ZC_EVENT = 1;//众筹活动
	/**
	 * 活动ID
	 */
	public int enr_id;
	/**
	 * 0：报名成功 1：支持，2：支持成功，3：支持失败
	 */
	public int state;
	/**
	 * 活动类型0：普通报名活动,1：众筹活动
	 */
	public int enr_type;
	/**
	 * 活动标题
	 */
	public String enr_title;
	/**
	 * 活动图片
	 */
	public String enr_pic;
	/**
	 * 活动简介
	 */
	public String enr_intro;

	public JsonStructMyEvent(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	protected void initJsonBody() {
		enr_id = jsonObject.optInt("enr_id");
		state = jsonObject.optInt("state");
		enr_type = jsonObject.optInt("enr_type");
		enr_title = jsonObject.optString("enr_title");
		enr_pic = jsonObject.optString("enr_pic");
		enr_intro = jsonObject.optString("enr_intro");
		// The base hook runs after the fields are filled, unlike the classes here that call it
		// first.
		super.initJsonBody();
	}
}
