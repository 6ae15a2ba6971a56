/*
 * Reads reply_count only from a successful response; on any other status it stays at its default
 * of 0.
 */
package com.alravia.net.protocol;

public class Json_51007_Hub_Reply extends BaseJsonProtocol {
	
	public int reply_count;

	public Json_51007_Hub_Reply(String json) {
		super(json);
	}
	
	@Override
	protected void initJsonBody() {
		
		super.initJsonBody();
		if(isStateSuccess()){
			this.reply_count = jsonObject.optInt("reply_count");
		}
	}
}
