package com.alravia.net.protocol;

public class Json_30025_Select_Cart_Supplier extends BaseJsonProtocol
{
	/**
	 * 是否全选中
	 */
	public boolean selected;

	/**
	 * 供应商ID
	 */
	public String supplier_id;
	
	/**
	 * 购物车的全部商品总价
	 */
	public float all_price;
	
	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_30025_Select_Cart_Supplier(String jsonString)
	{
		super(jsonString);
	}

	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		
		// Only read on success. Otherwise supplier_id stays null rather than the empty string
		// optString would give.
		if(this.isStateSuccess())
		{
			this.selected = jsonObject.optBoolean("selected");
			this.supplier_id = jsonObject.optString("supplier_id");
			this.all_price = (float)jsonObject.optDouble("all_price");
		}
		
	}
}
