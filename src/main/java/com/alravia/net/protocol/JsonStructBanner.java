/*
 * Parses one banner entry with a picture, jump target, countdown and optional nested product, and
 * reports the time left on that countdown.
 */
package com.alravia.net.protocol;

import org.json.JSONObject;

/**
 * Banner栏位.
 */
public class JsonStructBanner extends BaseJsonProtocol {

	public JsonStructGoods goodsBrowse;
	public int carousel;
	public String pic_url;
	public int type;// 跳转类型
	public int id;// 对应类型中的id
	public String name;// 跳转标题
	public long time;
	public long startTime;
	public int state;

	public static final int STATE_UN_START = 0;
	public static final int STATE_START = 1;
	public static final int STATE_END = 2;

	public JsonStructBanner(JSONObject jsonObject) {
		super(jsonObject);
	}

	protected void initJsonBody() {
		super.initJsonBody();
		pic_url = jsonObject.optString("pic_url");
		type = jsonObject.optInt("type");
		id = jsonObject.optInt("id");
		carousel = jsonObject.optInt("carousel");
		name = jsonObject.optString("name");
		time = jsonObject.optLong("time");
		state = jsonObject.optInt("state");
		// Parse time anchors getLeftTime, so elapsed time counts from when this object was built.
		startTime = System.currentTimeMillis();
		// Without a product object, goodsBrowse stays null.
		JSONObject productObj = jsonObject.optJSONObject("product");
		if (productObj != null) {
			goodsBrowse = new JsonStructGoods(productObj);
		}

	}
	
	public long getLeftTime(){
		// time is treated as seconds: with time 120 and 30,500 ms elapsed, the integer division
		// gives 30 and the result is 90; once past the end it is clamped to 0.
		long ret = time - (System.currentTimeMillis()-startTime)/1000;
		if(ret < 0)
			ret = 0;
		return ret;
	}
}
