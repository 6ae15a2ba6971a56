/*
 * Parses the reply to submitting an order: the order string, a buycar_num count, an is_pay flag
 * and a message, all read regardless of the reply state.
 */
package com.alravia.net.protocol;

public class Json_40013_Submit_Order extends BaseJsonProtocol
{
	/* Output Data */
	public String order;
	public int buycar_num;
	public boolean is_pay;
	public String msg;
	
	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_40013_Submit_Order(String jsonString)
	{
		super(jsonString);
	}
	
	@Override
	protected void init()
	{
		super.init();
	}

	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		
		// Missing keys give empty strings, 0 and false.
		this.order = this.jsonObject.optString("order");
		this.buycar_num = this.jsonObject.optInt("buycar_num");
		this.is_pay = this.jsonObject.optBoolean("is_pay");
		this.msg = this.jsonObject.optString("msg");
	}

}
