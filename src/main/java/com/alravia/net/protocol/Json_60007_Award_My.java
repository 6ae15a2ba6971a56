/*
 * On success, copies each element of the "data" array as text into data, in order. The try sits
 * outside the loop, so the first element that getString rejects ends the loop, keeping the entries
 * read before it.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Json_60007_Award_My extends BaseJsonProtocol {

	public List<String> data;

	public Json_60007_Award_My(String json) {
		super(json);
	}
	
	@Override
	public void init() {
		super.init();
		data = new ArrayList<String>();
	}

	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		try {
			if(isStateSuccess()){
				JSONArray narray = this.jsonObject.optJSONArray("data");
				if (narray != null) {
					for (int i = 0; i < narray.length(); i++) {
						data.add(narray.getString(i));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
