/*
 * Parses the sign-in status reply: nick_name, head, a day count, a boolean state and a
 * description, all read without checking the reply state.
 */
package com.alravia.net.protocol;

public class Json_30062001_Sign_In_Info extends BaseJsonProtocol
{
	/* Output Data */
	public String nick_name;
	public String head;
	public int days;
	public boolean state;
	public String describe;
	
	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_30062001_Sign_In_Info(String jsonString)
	{
		super(jsonString);
	}

	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		
		this.nick_name = this.jsonObject.optString("nick_name");
		this.head = this.jsonObject.optString("head");
		// Missing keys give empty strings, 0 days and false.
		this.days = this.jsonObject.optInt("days");
		this.state = this.jsonObject.optBoolean("state");
		this.describe = this.jsonObject.optString("describe");
	}
}
