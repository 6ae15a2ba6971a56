/*
 * On success, wraps the single "data" object in a JsonStructHubPost; otherwise data stays null.
 * The init override only delegates to the base class.
 */
package com.alravia.net.protocol;

import org.json.JSONObject;

public class Json_51015_Hub_Post_Info extends BaseJsonProtocol{

	public JsonStructHubPost data;
	
	public Json_51015_Hub_Post_Info(String json) {
		super(json);
	}
	
	@Override
	protected void init() {
		
		super.init();
	}
	
	@Override
	protected void initJsonBody() {
		
		super.initJsonBody();
		
		if(isStateSuccess()){
			
			JSONObject dataObj = jsonObject.optJSONObject("data");
					
			data = new JsonStructHubPost(dataObj);
		}
	}
}
