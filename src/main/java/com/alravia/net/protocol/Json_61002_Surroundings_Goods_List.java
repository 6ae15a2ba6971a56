/*
 * Parses a 61002 reply whose "data" key holds an array of goods, and wraps each element in a
 * JsonStructGoods.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_61002_Surroundings_Goods_List extends BaseJsonProtocol{

	public ArrayList<JsonStructGoods> goods;

	public Json_61002_Surroundings_Goods_List(String json) {
		super(json);
	}

	@Override
	protected void init() {
		super.init();
		goods = new ArrayList<JsonStructGoods>();
	}

	@Override
	protected void initJsonBody() {
		// If "data" is missing or not an array, goods stays empty; no success check is made.
		JSONArray array = jsonObject.optJSONArray("data");
		if(array != null){
			for(int i = 0; i < array.length(); i++){
				JSONObject array_element = array.optJSONObject(i);
				// Each element is a goods entry.
				JsonStructGoods good = new JsonStructGoods(array_element);
				goods.add(good);
			}
		}
		// The base class parsing runs only after goods has been filled.
		super.initJsonBody();
	}
}
