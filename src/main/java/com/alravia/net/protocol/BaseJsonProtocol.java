/*
 * Base of the JSON response and structure classes: each constructor resets the shared fields, runs
 * the init() hook and then parses. The string form reads E, R and P and calls initJsonBody only
 * when R is 1, while the object form sets R to 1 for any non-null object. Both hooks run inside
 * this constructor, before any subclass field initializers, so subclasses set their defaults in
 * init().
 */
package com.alravia.net.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * json协议基类
 * 
 */
public class BaseJsonProtocol implements JsonKey {

	/** 对应JsonKey.KEY_R; 1成功, 0失败, Integer */
	public int R = 0;
	/** 对应JsonKey.KEY_P; 错误提示，字符串，R为0的时候是错误的信息 */
	public String P;
	/** 对应JsonKey.KEY_E; 命令码 */
	public int E;

	/** 用于初始化jsonObject的字符串. 有可能为空 */
	public String jsonStr;
	/** 解析后的json对象 */
	public JSONObject jsonObject;

	public static final int STATE_OK = 1;

	public BaseJsonProtocol(String jsonStr) {
		this.P = "";
		this.E = 0;
		this.jsonStr = "";
		this.jsonObject = null;
		init();
		this.jsonStr = jsonStr;
		initJsonObject(jsonStr);
	}

	public BaseJsonProtocol(JSONObject jsonObject) {
		this.P = "";
		this.E = 0;
		this.jsonStr = "";
		this.jsonObject = null;
		init();
		initJsonObject(jsonObject);
	}

	protected void init() {
	}

	protected void initJsonObject(JSONObject jsObj) {
		this.jsonObject = jsObj;
		if (jsonObject != null) {
			R = 1;
			initJsonBody();
		}
	}

	protected void initJsonObject(String jsStr) {
		// If parsing throws, jsonObject stays null, so R keeps 0 and isStateSuccess returns false.
		try {
			jsonObject = new JSONObject(jsStr);
			E = jsonObject.optInt(KEY_E);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		readProtoStateCode();
		if (isStateSuccess()) {
			initJsonBody();
		}
	}

	protected void readProtoStateCode() {
		// 解析失败时没有json对象
		if (jsonObject == null)
			return;
		R = jsonObject.optInt(KEY_R);
		P = jsonObject.optString(KEY_P);
	}

	public boolean isStateSuccess() {
		return R == STATE_OK;
	}

	protected void initJsonBody() {
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

}
