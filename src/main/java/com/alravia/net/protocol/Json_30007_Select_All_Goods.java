/*
 * Parses the reply to selecting or clearing every cart item, copying the new selection flag and
 * both cart totals out of the inherited jsonObject.
 */
package com.alravia.net.protocol;

public class Json_30007_Select_All_Goods extends BaseJsonProtocol
{
	/* Output Data */
	
	/**
	 * 是否全选
	 */
	public boolean selected;
	
	/**
	 * 购物车所有商品总价
	 */
	public float all_price;
	
	/**
	 * 购物车所有商品可以优惠的价格
	 */
	public float reduction_price;
	
	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_30007_Select_All_Goods(String jsonString)
	{
		super(jsonString);
	}

	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		
		// Only a successful state fills the fields; otherwise selected stays false and both prices
		// stay 0.0f.
		if(this.isStateSuccess())
		{
			this.selected = jsonObject.optBoolean("selected");
			this.all_price = (float)jsonObject.optDouble("all_price");
			this.reduction_price = (float)jsonObject.optDouble("reduction_price");
		}
		
	}
}
