/*
 * Reads the reply to a password-recovery phone key request. end_time is set only on a successful
 * state and stays 0 otherwise.
 */
package com.alravia.net.protocol;

public class Json_10009_Find_Pwd_Phone_Key extends BaseJsonProtocol{
	/**
	 * 有效期
	 */
	public int end_time;
	public Json_10009_Find_Pwd_Phone_Key(String jsonStr) {
		super(jsonStr);
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		if(isStateSuccess()){
			end_time = jsonObject.optInt("end_time");
		}
	}
}
