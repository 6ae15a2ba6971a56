/*
 * Parses a response holding three JSON arrays, "city", "area" and "community", into typed lists
 * with one wrapper per element, kept in server order. init allocates the three lists and
 * initJsonBody appends to them, so initJsonBody depends on those lists already existing. Unlike
 * most responses in this package, it reads the arrays without first checking isStateSuccess.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_50005_Req_Community_List extends BaseJsonProtocol{

	/**
	 * These three lists are created empty in init, so a response whose arrays have no elements
	 * leaves them empty rather than null.
	 */
	public ArrayList<JsonStructCity> cities;
	public ArrayList<JsonStructArea> areas;
	public ArrayList<JsonStructCommunity> communities;

	public Json_50005_Req_Community_List(String json) {
		super(json);
	}

	@Override
	protected void init() {

		super.init();
		cities = new ArrayList<JsonStructCity>();
		areas = new ArrayList<JsonStructArea>();
		communities = new ArrayList<JsonStructCommunity>();
	}

	@Override
	protected void initJsonBody() {

		super.initJsonBody();

		JSONObject job;
		JSONArray array = jsonObject.optJSONArray("city");
		for(int i = 0 ; i < array.length(); i++){
			job = array.optJSONObject(i);
			JsonStructCity city = new JsonStructCity(job);
			cities.add(city);
		}

		array = jsonObject.optJSONArray("area");
		for(int i = 0 ; i < array.length(); i++){
			job = array.optJSONObject(i);
			JsonStructArea area = new JsonStructArea(job);
			areas.add(area);
		}
		
		array = jsonObject.optJSONArray("community");
		for(int i = 0 ; i < array.length(); i++){
			job = array.optJSONObject(i);
			JsonStructCommunity community = new JsonStructCommunity(job);
			communities.add(community);
		}
	}
}
