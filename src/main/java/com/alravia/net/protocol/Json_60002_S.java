/*
 * On success, turns each element of the "data" array into a Data holding that element as text, in
 * order. getString is wrapped for each element, so an entry that fails is printed and skipped
 * while the rest are still added.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 公告列表
 */
public class Json_60002_S extends BaseJsonProtocol {

	public static class Data {
		public String message = "";
	}

	public ArrayList<Data> datas;

	public Json_60002_S(String json) {
		super(json);
	}

	@Override
	public void init() {
		super.init();
		datas = new ArrayList<Data>();
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		if (isStateSuccess()) {
			JSONArray array = this.jsonObject.optJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				try {
					Data data = new Data();
					data.message = array.getString(i);
					datas.add(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
