/*
 * Parses a successful response's "coterie" array into hub objects and splits them between two
 * lists by each hub's is_canceled flag, keeping server order within each list.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_51002_Hub_My extends BaseJsonProtocol{

	public ArrayList<JsonStructHub> coterie;
	public ArrayList<JsonStructHub> hotcoterie;
	
	public Json_51002_Hub_My(String json) {
		super(json);
	}
	
	@Override
	protected void init() {
		
		super.init();
		
		// Both lists are created here, so they exist, and may be empty, even when the status check
		// fails.
		coterie = new ArrayList<JsonStructHub>();
		hotcoterie = new ArrayList<JsonStructHub>();
	}
	
	@Override
	protected void initJsonBody() {
		
		super.initJsonBody();
		
		if(isStateSuccess()){
			
			JSONObject job;
			JSONArray array = jsonObject.optJSONArray("coterie");
			for(int i = 0 ; i < array.length(); i++){
				job = array.optJSONObject(i);
				JsonStructHub hub = new JsonStructHub(job);
				// A false is_canceled sends the hub to hotcoterie; a true one sends it to coterie.
				if(!hub.is_canceled){
					hotcoterie.add(hub);
				}else{
					coterie.add(hub);
				}
			}
		}
	}
	
}
