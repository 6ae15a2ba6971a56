/*
 * Parses the reply to switching delivery type, reading the chosen id, cart total and fare without
 * checking the reply's state.
 */
package com.alravia.net.protocol;

/**
 * 接口名称：切换快递类型
 * 接口：30016      
 */
public class Json_30016_Change_Send_Type extends BaseJsonProtocol
{
	/* Output Data */
	
	/**
	 * 切换的快递ID
	 */
	public int id;
	
	/**
	 * 购物车所有商品总价
	 */
	public float all_price;
	
	/**
	 * 运费
	 */
	public float fare;
	
	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_30016_Change_Send_Type(String jsonString)
	{
		super(jsonString);
	}

	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		
		this.id = jsonObject.optInt("id");
		// Missing prices become NaN, not 0, because optDouble is called with no fallback here.
		this.all_price = (float)jsonObject.optDouble("all_price");
		this.fare = (float)jsonObject.optDouble("fare");
	}
}
