/*
 * Parses a 61001 reply. It builds one community location, then creates a JsonStructSurroundingShop
 * for each "shops" element and attaches that same location to each shop.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_61001_Surroundings_Shop_List extends BaseJsonProtocol{

	public JsonStructSurroundingShop.LocationData community_location;
	public ArrayList<JsonStructSurroundingShop> shops;

	public Json_61001_Surroundings_Shop_List(String json) {
		super(json);
	}

	@Override
	protected void init() {
		super.init();
		shops = new ArrayList<JsonStructSurroundingShop>();
	}

	@Override
	protected void initJsonBody() {
		// The location is built even when "community_location" is absent, in which case
		// LocationData receives null.
		community_location = new JsonStructSurroundingShop.LocationData(jsonObject.optJSONObject("community_location"));
		JSONArray array = jsonObject.optJSONArray("shops");
		if(array != null){
			for(int i = 0; i < array.length(); i++){
				JSONObject array_element = array.optJSONObject(i);
				JsonStructSurroundingShop shop = new JsonStructSurroundingShop(array_element);
				// Every shop points at the same LocationData instance, so a change made through
				// one shop shows in all of them.
				shop.community_location = community_location;
				shops.add(shop);
			}
		}
		// The base body parsing runs last here, after the shop list is filled.
		super.initJsonBody();
	}
}
