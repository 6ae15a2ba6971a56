/*
 * Reads the VIP code and its description from a JSON string when the state is successful;
 * otherwise both stay null.
 */
package com.alravia.net.protocol;

public class Json_13001_13002_Vip_Data extends BaseJsonProtocol{
/**
 * vip num
 */
	public String vip_code;
	/**
	 * vip description
	 */
	public String vip_des;
	public Json_13001_13002_Vip_Data(String jsonStr) {
		super(jsonStr);
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		if(isStateSuccess()){
			vip_code = jsonObject.optString("vip_code");
			vip_des = jsonObject.optString("vip_des");
		}
	}
}
