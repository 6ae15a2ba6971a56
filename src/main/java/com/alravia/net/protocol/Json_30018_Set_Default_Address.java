/*
 * Parses the reply to setting the default address, keeping the returned id as a string that is
 * empty when absent.
 */
package com.alravia.net.protocol;

public class Json_30018_Set_Default_Address extends BaseJsonProtocol
{
	public String id;
	
	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_30018_Set_Default_Address(String jsonString) {
		super(jsonString);
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		
		this.id = jsonObject.optString("id");
	}
}
