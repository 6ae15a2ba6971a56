/*
 * Parses the reply to adding an address, reading only an integer "index" that becomes 0 when
 * absent.
 */
package com.alravia.net.protocol;

public class Json_30009_Add_Address extends BaseJsonProtocol
{

	public int index;

	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_30009_Add_Address(String jsonString) {
		super(jsonString);
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		
		index = jsonObject.optInt("index");
	}
}
