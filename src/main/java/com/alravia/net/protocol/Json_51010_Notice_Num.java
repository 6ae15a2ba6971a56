/*
 * Reads "count" with no status check, so every parsed response yields a number, which is 0 when
 * the key is missing.
 */
package com.alravia.net.protocol;

public class Json_51010_Notice_Num extends BaseJsonProtocol {
	
	public int count;

	public Json_51010_Notice_Num(String json) {
		super(json);
	}
	
	@Override
	protected void initJsonBody() {
		
		super.initJsonBody();
		count = jsonObject.optInt("count");
	}
	
}
