/*
 * Parses the reply to a goods return request, keeping only the bill id as a string that is empty
 * when absent.
 */
package com.alravia.net.protocol;

public class Json_40011_Goods_Return extends BaseJsonProtocol
{
	/* Output Data */
	public String bill_id;
	
	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_40011_Goods_Return(String jsonString)
	{
		super(jsonString);
	}

	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		
		this.bill_id = this.jsonObject.optString("bill_id");
	}
}
