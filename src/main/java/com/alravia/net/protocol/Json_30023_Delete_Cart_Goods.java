/*
 * Parses the reply to removing a cart item; once super returns, the constructor itself reads the
 * product id and builds a cart summary from the whole reply object.
 */
package com.alravia.net.protocol;

public class Json_30023_Delete_Cart_Goods extends BaseJsonProtocol
{
	public int product_id;
	public jsonStructCartInfo cartInfo;
	
	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_30023_Delete_Cart_Goods(String jsonString)
	{
		super(jsonString);
	
		
		product_id = this.jsonObject.optInt("product_id");
		cartInfo = new jsonStructCartInfo(this.jsonObject);
	}
}
