/*
 * Reads the register-or-login reply from a JSON string. token, user_id and community_id are filled
 * only when isStateSuccess() is true; otherwise they keep null and 0.
 */
package com.alravia.net.protocol;

public class Json_10001_Regist_Login extends BaseJsonProtocol{
	/**
	 * 登陆时返回token
	 */
	public String token;
	/**
	 * 用户ID
	 */
	public int user_id;
	/**
	 * 社区ID
	 */
	public int community_id;
	public Json_10001_Regist_Login(String jsonStr) {
		super(jsonStr);
	}
	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		if(isStateSuccess()){
			token = jsonObject.optString("token");
			user_id = jsonObject.optInt("user_id");
			community_id = jsonObject.optInt("community_id");
		}
	}
}
