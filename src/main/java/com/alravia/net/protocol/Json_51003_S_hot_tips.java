/*
 * Turns the "data" array of a successful response into JsonStructHubPost objects in array order.
 * The list is made in init, so after a failed status datas is an empty list, not null.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_51003_S_hot_tips extends BaseJsonProtocol {

	public ArrayList<JsonStructHubPost> datas;
	
	public Json_51003_S_hot_tips(String json) {
		super(json);
	}
	
	@Override
	protected void init() {
		
		super.init();
		datas = new ArrayList<JsonStructHubPost>();
	}
	
	@Override
	protected void initJsonBody() {
		
		super.initJsonBody();
		
		if(isStateSuccess()){
			
			JSONObject job;
			JSONArray array = jsonObject.optJSONArray("data");
			for(int i = 0 ; i < array.length(); i++){
				job = array.optJSONObject(i);
				JsonStructHubPost data = new JsonStructHubPost(job);
				datas.add(data);
			}
		}
	}
}
