/*
 * Reads the reply to a cart quantity change: the product id, the new count and the totals. Prices
 * are cast from optDouble, so a missing one becomes NaN.
 */
package com.alravia.net.protocol;

public class Json_30003_Change_Num extends BaseJsonProtocol{
	public int product_id;
	public int count;
	public float all_price;
	public float reduction_price;
	public Json_30003_Change_Num(String jsonStr) {
		super(jsonStr);
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		if(isStateSuccess()){
			product_id = jsonObject.optInt("product_id");
			count = jsonObject.optInt("count");
			all_price = (float)jsonObject.optDouble("all_price");
			reduction_price = (float)jsonObject.optDouble("reduction_price");
		}
	}
}
