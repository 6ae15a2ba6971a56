/*
 * Reads a user delivery address from a JSON object into public fields. The base constructor calls
 * initJsonBody only for a non-null object, and absent keys give empty strings and false. These
 * fields have no initializers, so the values set during that call remain.
 */
package com.alravia.net.protocol;

import org.json.JSONObject;

/** 
 * 用户地址结构
 */

public class JsonStructAddress extends BaseJsonProtocol {

	public JsonStructAddress(JSONObject jsonObject) {
		super(jsonObject);
	}

	public String id;
	public String name;// 收件人姓名
	public String mobile;// 收件人号码
	public String city;// 城市名称
	public String area;// 区名称
	public String adderss;// 详细地址
	public boolean is_cur;
	public String community;// 小区名称
	public boolean can_select;

	protected void initJsonBody() {
		id = jsonObject.optString("id");
		name = jsonObject.optString("name");
		mobile = jsonObject.optString("mobile");
		city = jsonObject.optString("city");
		area = jsonObject.optString("area");
		adderss = jsonObject.optString("adderss");
		is_cur = jsonObject.optBoolean("is_cur");
		community = jsonObject.optString("community");
		can_select = jsonObject.optBoolean("can_select");
		super.initJsonBody();
	}
}
