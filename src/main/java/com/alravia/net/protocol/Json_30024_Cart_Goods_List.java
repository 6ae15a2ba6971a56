/*
 * Parses the cart contents grouped by supplier: a successful reply yields the cart total and one
 * JsonStructCartSupplier for each "data" element, appended to the list that init() creates.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_30024_Cart_Goods_List extends BaseJsonProtocol
{
	/* Output Data */
	
	/**
	 * 购物车所有商品总价
	 */
	public float all_price;
	
	/**
	 * 按供应商分组的购物车商品
	 */
	public ArrayList<JsonStructCartSupplier> data;
	
	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_30024_Cart_Goods_List(String jsonString)
	{
		super(jsonString);
	}

	@Override
	protected void init()
	{
		super.init();
		this.data = new ArrayList<JsonStructCartSupplier>();
	}
	
	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		
		// A failed state leaves all_price at 0.0f and data empty.
		if(this.isStateSuccess())
		{
			this.all_price = (float)this.jsonObject.optDouble("all_price");

			JSONArray array = this.jsonObject.optJSONArray("data");
			if(array!=null)
			{
				for(int i=0; i<array.length(); i++)
				{
					// Elements are added in array order, one supplier for each element, so the
					// index in data matches the index in the reply.
					JSONObject job = array.optJSONObject(i);
					JsonStructCartSupplier  supplier = new JsonStructCartSupplier(job);
					this.data.add(supplier);
				}
			}
		}
	}
}
