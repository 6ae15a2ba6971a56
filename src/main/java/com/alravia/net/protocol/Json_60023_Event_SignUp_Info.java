/*
 * Parses a 60023 reply, reading _id and enr_fee only when the base state reports success.
 */
package com.alravia.net.protocol;

public class Json_60023_Event_SignUp_Info extends BaseJsonProtocol{

	public String _id;
	public double enr_fee;
	
	public Json_60023_Event_SignUp_Info(String json) {
		super(json);
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		
		if(isStateSuccess()){
			_id = jsonObject.optString("_id");
			// A missing enr_fee becomes NaN and a missing _id an empty string.
			enr_fee = jsonObject.optDouble("enr_fee");
		}
	}
	
}
