/*
 * Parses the reply to a sign-in action into a day count and a boolean state, which default to 0
 * and false when their keys are missing.
 */
package com.alravia.net.protocol;

public class Json_30062002_Sign_In extends BaseJsonProtocol
{
	/* Output Data */
	public int days;
	public boolean state;
	
	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_30062002_Sign_In(String jsonString)
	{
		super(jsonString);
	}

	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		
		this.days = this.jsonObject.optInt("days");
		this.state = this.jsonObject.optBoolean("state");
	}
}
