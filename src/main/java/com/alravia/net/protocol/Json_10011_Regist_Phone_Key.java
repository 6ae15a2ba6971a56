/*
 * Reads the reply to a registration phone key request. end_time stays 0 unless the state is
 * successful.
 */
package com.alravia.net.protocol;

public class Json_10011_Regist_Phone_Key extends BaseJsonProtocol{
	public int end_time;
	public Json_10011_Regist_Phone_Key(String jsonStr) {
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
