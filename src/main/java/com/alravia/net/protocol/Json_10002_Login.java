/*
 * Reads the login reply from a JSON string into session fields: token, ids, community name, cart
 * count, nickname and icon.
 */
package com.alravia.net.protocol;

public class Json_10002_Login extends BaseJsonProtocol{
	/**
	 * token
	 */
	public String token;
	/**
	 * uid
	 */
	public int user_id;
	/**
	 * 小区id
	 */
	public int community_id;
	/**
	 * 小区name
	 */
	public String community_name;
	/**
	 * 购物车内接口数量
	 */
	public int buycar_num;
	/**
	 * nickname
	 */
	public String nick_name;
	/**
	 * 头像
	 */
	public String icon;
	
	public Json_10002_Login(String jsonStr) {
		super(jsonStr);
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		// On a failed state every field keeps its default, null for strings and 0 for numbers, so
		// a zero user_id can mean a failed reply.
		if(isStateSuccess()){
			token = jsonObject.optString("token");
			user_id = jsonObject.optInt("user_id");
			community_id = jsonObject.optInt("community_id");
			community_name = jsonObject.optString("community_name");
			buycar_num = jsonObject.optInt("buycar_num");
			nick_name = jsonObject.optString("nick_name");
			icon = jsonObject.optString("icon");
		}
	}
}
