/*
 * Reads the password-recovery reply from a JSON string, taking the token and user id only when
 * isStateSuccess() is true.
 */
package com.alravia.net.protocol;

public class Json_10010_Find_Pwd extends BaseJsonProtocol{
	/**
	 * 登录后显示的token
	 */
	public String token;
	/**
	 * 用户id
	 */
	public int user_id;

	public Json_10010_Find_Pwd(String jsonStr) {
		super(jsonStr);
	}
	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		if(isStateSuccess()){
			token = jsonObject.optString("token");
			user_id = jsonObject.optInt("user_id");
		}
	}
}
