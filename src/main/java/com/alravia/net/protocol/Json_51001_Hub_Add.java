/*
 * Reads coterie_id only when isStateSuccess reports success; otherwise the field keeps its default
 * of 0.
 */
package com.alravia.net.protocol;

public class Json_51001_Hub_Add extends BaseJsonProtocol {
	
	public int coterie_id;

	public Json_51001_Hub_Add(String json) {
		super(json);
	}
	
	@Override
	protected void initJsonBody() {
		
		super.initJsonBody();
		if(isStateSuccess()){
			coterie_id = jsonObject.optInt("coterie_id");
		}
	}
}
