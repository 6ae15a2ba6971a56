package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_51017_Hub_Recommend extends BaseJsonProtocol {

	public ArrayList<JsonStructHubPost> data;

	public Json_51017_Hub_Recommend(String json) {
		super(json);
	}

	@Override
	protected void init() {

		super.init();

		data = new ArrayList<JsonStructHubPost>();
	}

	@Override
	protected void initJsonBody() {

		super.initJsonBody();

		// On a failed status data stays empty; on success the "data" array must be present.
		if (isStateSuccess()) {

			JSONObject job;
			JSONArray array = jsonObject.optJSONArray("data");

			for (int i = 0; i < array.length(); i++) {
				job = array.optJSONObject(i);
				JsonStructHubPost post = new JsonStructHubPost(job);
				data.add(post);
			}
		}
	}

}
