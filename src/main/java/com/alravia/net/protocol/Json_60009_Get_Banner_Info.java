/*
 * Parses a goods-zone response into display fields, a Base64-encoded rule decoded to text, type
 * and state codes matching the constants, a countdown in time, and the "data" array as
 * JsonStructGoods. startTime records the device clock at parse time, so getLeftTime can subtract
 * the seconds elapsed since then from time.
 */
package com.alravia.net.protocol;

import android.util.Base64;

import com.alravia.util.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_60009_Get_Banner_Info extends BaseJsonProtocol {

	/**
	 * 一般折扣
	 */
	public static final int TYPE_NORMAL = 1;
	/**
	 * 依次排列
	 */
	public static final int TYPE_TIME = 2;
	/**
	 * 七号专享
	 */
	public static final int TYPE_POINT = 5;
	/**
	 * 专区还没开始
	 */
	public static final int STATE_UN_START = 1;
	/**
	 * 进行中
	 */
	public static final int STATE_START = 2;
	/**
	 * 已结束
	 */
	public static final int STATE_END = 3;

	public String pic_url;
	public String title;
	public String rule;
	public int page;
	public int num;
	public int type;
	public int state;

	public long time;
	public long startTime;

	public ArrayList<JsonStructGoods> datas;

	public Json_60009_Get_Banner_Info(String json) {
		super(json);
	}

	@Override
	protected void init() {
		super.init();
		datas = new ArrayList<JsonStructGoods>();
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		// Everything here is parsed whatever the status; a missing "data" array leaves datas empty.
		pic_url = jsonObject.optString("pic_url");
		title = jsonObject.optString("title");
		rule = jsonObject.optString("rule");
		// Empty or absent rule text is left as is rather than decoded. The decoded bytes become a
		// String in the platform default charset.
		if(!Utilities.isEmpty(rule)){
			rule = new String(Base64.decode(rule, Base64.DEFAULT));
		}
		page = jsonObject.optInt("page");
		num = jsonObject.optInt("num");
		type = jsonObject.optInt("type");
		state = jsonObject.optInt("state");

		time = jsonObject.optLong("time");
		startTime = System.currentTimeMillis();

		JSONObject job;
		JSONArray array = jsonObject.optJSONArray("data");
		for (int i = 0; array != null && i < array.length(); i++) {
			job = array.optJSONObject(i);
			JsonStructGoods goods = new JsonStructGoods(job);
			this.datas.add(goods);
		}
	}

	public long getLeftTime() {
		long currentTime = System.currentTimeMillis();
		// Elapsed milliseconds are cut to whole seconds. With time 60 and 2500 ms since parsing,
		// 2500 / 1000 is 2, which leaves 58. Once the countdown has passed, the result is clamped
		// to 0.
		long leftTime = time - (currentTime - startTime) / 1000;
		if (leftTime < 0)
			leftTime = 0;
		return leftTime;
	}

}
