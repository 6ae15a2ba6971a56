/*
 * Reads coterie_id only when the status is successful; otherwise the field keeps its default of 0.
 */
package com.alravia.net.protocol;

public class Json_51012_Hub_Del extends BaseJsonProtocol{

	public int coterie_id;
	
	public Json_51012_Hub_Del(String json) {
		super(json);
	}
	
	@Override
	protected void initJsonBody() {
		
		super.initJsonBody();
		
		if(isStateSuccess()){
			this.coterie_id = jsonObject.optInt("coterie_id");
		}
	}
}
