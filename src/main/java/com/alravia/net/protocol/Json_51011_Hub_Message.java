/*
 * Converts each element of a successful response's "data" array into a JsonStructMessage and
 * appends it in order. init creates the list first, so a failed status leaves data empty, never
 * null.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_51011_Hub_Message extends BaseJsonProtocol {

	public ArrayList<JsonStructMessage> data;

	public Json_51011_Hub_Message(String json) {
		super(json);
	}

	@Override
	protected void init() {

		super.init();
		data = new ArrayList<JsonStructMessage>();
	}

	@Override
	protected void initJsonBody() {

		super.initJsonBody();

		if (isStateSuccess()) {

			JSONObject job;
			JSONArray array = jsonObject.optJSONArray("data");

			for (int i = 0; i < array.length(); i++) {
				job = array.optJSONObject(i);
				JsonStructMessage message = new JsonStructMessage(job);
				data.add(message);
			}
		}
	}

}
