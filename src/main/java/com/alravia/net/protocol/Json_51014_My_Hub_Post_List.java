/*
 * Collects the posts of a successful response's "data" array into data in server order, with one
 * JsonStructHubPost per element. The list is allocated in init, so a failed status leaves it empty
 * instead of null.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我关注的圈子中新帖子
 */
public class Json_51014_My_Hub_Post_List extends BaseJsonProtocol{

	public ArrayList<JsonStructHubPost> data;
	
	public Json_51014_My_Hub_Post_List(String json) {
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
		
		if(isStateSuccess()){
			
			JSONArray array = jsonObject.optJSONArray("data");
			for(int i = 0; i < array.length(); i++){
				JSONObject job = array.optJSONObject(i);
				JsonStructHubPost post = new JsonStructHubPost(job);
				data.add(post);
			}
		}
	}
}
