/*
 * Parses a 60022 reply into one JsonStructMyEvent per element of the "events" array.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//60022 我的活动列表
public class Json_60022_My_Event_List extends BaseJsonProtocol{

	public ArrayList<JsonStructMyEvent> events;
	
	public Json_60022_My_Event_List(String json) {
		super(json);
		
	}

	@Override
	protected void init() {
		super.init();
		events = new ArrayList<JsonStructMyEvent>();
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		
		// No isStateSuccess() check is made here; a missing or non-array "events" value leaves
		// events empty.
		JSONArray array = jsonObject.optJSONArray("events");
		if(array == null){
			return;
		}
		for(int i = 0; i < array.length();i++){
			JSONObject job = array.optJSONObject(i);
			// A non-object element comes back from optJSONObject as null, and that null goes to
			// the JsonStructMyEvent constructor as is.
			JsonStructMyEvent event = new JsonStructMyEvent(job);
			events.add(event);
		}
	}

}
