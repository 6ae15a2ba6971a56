/*
 * Reads the home page goods reply into two lists: datas from the data array and neighbor from the
 * neighbor array, each element wrapped as a JsonStructGoods. init allocates both lists, so it must
 * come before initJsonBody. A missing array leaves its list empty.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_20004_S_Home_Goods extends BaseJsonProtocol{
	public ArrayList<JsonStructGoods> datas;
	public ArrayList<JsonStructGoods> neighbor;
	public Json_20004_S_Home_Goods(String jsonStr) {
		super(jsonStr);
	}

	@Override
	protected void init() {
		super.init();
		datas = new ArrayList<JsonStructGoods>();
		neighbor = new ArrayList<JsonStructGoods>();
	}
	
	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		if(isStateSuccess()){
			JSONArray array = jsonObject.optJSONArray("data");
			for(int i = 0 ; array != null && i < array.length(); i++){
				JSONObject job = array.optJSONObject(i);
				JsonStructGoods data = new JsonStructGoods(job);
				datas.add(data);
			}
			JSONArray neighborArray = jsonObject.optJSONArray("neighbor");
			for(int i =0 ; neighborArray != null && i< neighborArray.length(); i++){
				JSONObject job = neighborArray.optJSONObject(i);
				JsonStructGoods data = new JsonStructGoods(job);
				neighbor.add(data);
			}
		}
	}
}
