/*
 * Builds data from the "data" array of a successful response, with one JsonStructHubReply per
 * element in server order. Because init allocates the list, a failed status leaves data empty
 * rather than null.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_51005_Hub_Post_Reply_List extends BaseJsonProtocol {
	
	public ArrayList<JsonStructHubReply> data;

	public Json_51005_Hub_Post_Reply_List(String json) {
		super(json);
	}
	
	@Override
	protected void init() {
		
		super.init();
		data = new ArrayList<JsonStructHubReply>();
	}
	
	@Override
	protected void initJsonBody() {
		
		super.initJsonBody();
		
		if(isStateSuccess()){
			
			JSONObject job;
			JSONArray array = jsonObject.optJSONArray("data");
			for(int i = 0 ; i < array.length(); i++){
				job = array.optJSONObject(i);
				JsonStructHubReply reply = new JsonStructHubReply(job);
				data.add(reply);
			}
		}
	}

}
