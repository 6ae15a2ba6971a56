/*
 * Parses the reply to changing one supplier's delivery type: the supplier id, the chosen type id,
 * the supplier subtotal, the fare and the amount to pay, read without checking the reply state.
 */
package com.alravia.net.protocol;

public class Json_30028_Change_Send_Type extends BaseJsonProtocol
{
	public String supplier_id;
	
	public int id;
	
	public float supplier_all_price;
	
	public float fare;
	
	public float pay_price;
	
	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_30028_Change_Send_Type(String jsonString) {
		super(jsonString);
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		
		this.id = this.jsonObject.optInt("id");
		// Absent amounts become NaN through optDouble, while absent ids become 0 or an empty
		// string.
		this.supplier_all_price = (float)this.jsonObject.optDouble("supplier_all_price");
		this.fare = (float)this.jsonObject.optDouble("fare");
		this.pay_price = (float)this.jsonObject.optDouble("pay_price");
		this.supplier_id = this.jsonObject.optString("supplier_id");
	}
}
