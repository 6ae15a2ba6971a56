/*
 * Reads the "url" string only when the status is successful and leaves it null otherwise. The init
 * override only delegates to the base class.
 */
package com.alravia.net.protocol;

public class Json_60008_Hub_Share extends BaseJsonProtocol {

	public String url;

	public Json_60008_Hub_Share(String json) {

		super(json);
	}

	@Override
	public void init() {

		super.init();
	}

	@Override
	protected void initJsonBody() {

		super.initJsonBody();

		if (isStateSuccess()) {
			url = jsonObject.optString("url");
		}
	}

}
