/*
 * Reads a cart reply holding the new total and reduction prices and a list of product ids from the
 * data array, all only on success.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;

public class Json_30004_Delect_Goods extends BaseJsonProtocol{
	public static class Data{
		/**
		 * goods id
		 */
		public int product_id;
	}
	/**
	 * 全价格
	 */
	public float all_price;
	/**
	 * 优惠价格
	 */
	public float reduction_price;
	public ArrayList<Data> datas;
	public Json_30004_Delect_Goods(String jsonStr) {
		super(jsonStr);
	}
	@Override
	protected void init() {
		super.init();
		// Allocated here so initJsonBody can append to it, which requires init to run first.
		datas = new ArrayList<Json_30004_Delect_Goods.Data>();
	}
	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		if(isStateSuccess()){
			all_price = (float) jsonObject.optDouble("all_price");
			reduction_price = (float) jsonObject.optDouble("reduction_price");
			JSONArray array = jsonObject.optJSONArray("data");
			for(int i = 0; array != null && i < array.length(); i++){
				Data data = new Data();
				// The data array holds bare numbers. optInt gives 0 for an element that is not a
				// number, and each id is wrapped in its own Data.
				int pID = array.optInt(i);
				data.product_id = pID;
				datas.add(data);
			}
		}
	}
}
