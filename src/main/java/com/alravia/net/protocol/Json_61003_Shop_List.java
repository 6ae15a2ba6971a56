/*
 * Parses a 61003 reply into a list of JsonStructSurroundingShop from the "shops" array, with no
 * shared community location attached.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_61003_Shop_List extends BaseJsonProtocol{
	
	public ArrayList<JsonStructSurroundingShop> shops;

	public Json_61003_Shop_List(String json) {
		super(json);
	}

	@Override
	protected void init() {
		super.init();
		shops = new ArrayList<JsonStructSurroundingShop>();
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		
		// There is no isStateSuccess() check; a missing array returns early and leaves shops
		// empty.
		JSONArray array = jsonObject.optJSONArray("shops");
		if(array == null){
			return;
		}
		for(int i = 0; i < array.length();i++){
			JSONObject job = array.optJSONObject(i);
			// Unlike the 61001 parser, this code never assigns the shop's community_location
			// field.
			JsonStructSurroundingShop shop = new JsonStructSurroundingShop(job);
			shops.add(shop);
		}
	}
}
