/*
 * Reads the cart totals and item count from a JSONObject passed in directly instead of a JSON
 * string.
 */
package com.alravia.net.protocol;

import org.json.JSONObject;

public class jsonStructCartInfo extends BaseJsonProtocol{
	
	public float all_price;
	public float reduction_price;
	public int buycar_num;
	
	public jsonStructCartInfo(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		
		// optDouble gives NaN for a missing price, and the float cast keeps it NaN; a missing
		// buycar_num becomes 0.
		all_price = (float) jsonObject.optDouble("all_price");
		reduction_price = (float) jsonObject.optDouble("reduction_price");
		buycar_num = jsonObject.optInt("buycar_num");
	}
}
