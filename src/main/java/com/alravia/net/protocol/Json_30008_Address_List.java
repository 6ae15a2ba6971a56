/*
 * Parses an address list: each element of the "data" array becomes a JsonStructAddress appended,
 * in array order, to datas.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_30008_Address_List extends BaseJsonProtocol {

	public ArrayList<JsonStructAddress> datas;

	public Json_30008_Address_List(String jasonString)
	{
		super(jasonString);
	}

	protected void init()
	{
		super.init();
		datas = new ArrayList<JsonStructAddress>();
	}

	@Override
	protected void initJsonBody()
	{
		JSONArray array = jsonObject.optJSONArray("data");
		if(array!=null)
		{
			for(int i=0;i<array.length();i++)
			{
				JSONObject array_element = array.optJSONObject(i);
				JsonStructAddress address = new JsonStructAddress(array_element);
				datas.add(address);
			}
		}
		// Unlike the other parsers here, the base body parsing runs after the list is filled;
		// datas must already exist from init(), or add throws.
		super.initJsonBody();
	}
}
