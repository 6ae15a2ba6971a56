/*
 * Reads a list of id, name and icon entries from the data array of a JSON string reply. init
 * creates the list, and initJsonBody appends one Data per array element when the state is
 * successful. A missing array leaves the list empty.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_20001_S extends BaseJsonProtocol{
	public static class Data{
		public int _id;
		public String name;
		public String icon;
	}
	public ArrayList<Data> data;
	public Json_20001_S(String jsonStr) {
		super(jsonStr);
	}
	@Override
	protected void init() {
		super.init();
		data = new ArrayList<Data>();
	}
	@Override
	public void initJsonBody() {
		super.initJsonBody();
		if(isStateSuccess()){
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			// The null check sits in the loop condition, so no iteration runs when data is absent.
			for(int i = 0; jsonArray != null && i < jsonArray.length(); i++){
				JSONObject obj = jsonArray.optJSONObject(i);
				Data dat = new Data();
				dat._id = obj.optInt("_id");
				dat.name = obj.optString("name");
				dat.icon = obj.optString("icon");
				data.add(dat);
			}
		}
	}
}
