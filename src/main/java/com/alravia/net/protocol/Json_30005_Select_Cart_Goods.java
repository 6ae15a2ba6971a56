/*
 * Parses the reply to toggling one cart item's selection, taking the product id, its new selected
 * flag and the recalculated cart totals from the inherited jsonObject.
 */
package com.alravia.net.protocol;

public class Json_30005_Select_Cart_Goods extends BaseJsonProtocol
{
	/* Output Data */
	
	/**
	 * 是否选中
	 */
	public boolean selected;
	
	/**
	 * 商品ID
	 */
	public int product_id;
	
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
	public Json_30005_Select_Cart_Goods(String jsonString)
	{
		super(jsonString);
	}

	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		
		// On a failed state all four fields keep their Java defaults: false, 0 and 0.0f.
		if(this.isStateSuccess())
		{
			this.selected = jsonObject.optBoolean("selected");
			this.product_id = jsonObject.optInt("product_id");
			// A missing or non-numeric price comes back from optDouble as NaN, and the float cast
			// keeps it NaN rather than 0.
			this.all_price = (float)jsonObject.optDouble("all_price");
			this.reduction_price = (float)jsonObject.optDouble("reduction_price");
		}
		
	}
}
