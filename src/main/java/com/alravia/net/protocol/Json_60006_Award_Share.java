/*
 * Reads "remain" only from a successful response; otherwise it stays at its default of 0.
 */
package com.alravia.net.protocol;

public class Json_60006_Award_Share extends BaseJsonProtocol {

	public int remain;

	public Json_60006_Award_Share(String json) {
		super(json);
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		if(isStateSuccess()){
			this.remain = this.jsonObject.optInt("remain");
		}
	}
}
