package com.alravia.net.protocol;

/**
 * 接口名称：使用优惠券
 * 接口：30017
 */
public class Json_30017_Use_Coupon extends BaseJsonProtocol
{
	/* Output Data */
	
	/**
	 * 优惠券ID
	 */
	public int id;
	
	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_30017_Use_Coupon(String jsonString)
	{
		super(jsonString);
	}

	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		// Read even on a failed state; an absent "id" yields 0.
		this.id = this.jsonObject.optInt("id");
	}
}
