/*
 * Parses one page of the order list: the status and page numbers plus one JsonStructOrderBrowse
 * for each "data" element, appended in array order to the list that init() creates.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_40002_Order_List extends BaseJsonProtocol
{
	public ArrayList<JsonStructOrderBrowse> datas;

	public int status;
	public int page;
	
	public Json_40002_Order_List(String jsonString)
	{
		super(jsonString);
	}

	@Override
	protected void init()
	{
		super.init();
		this.datas = new ArrayList<JsonStructOrderBrowse>();
	}

	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		
		this.status = this.jsonObject.optInt("status");
		this.page = this.jsonObject.optInt("page");
		
		// A missing "data" array leaves datas empty. Status and page are read first and default to
		// 0 when absent.
		JSONArray array = this.jsonObject.optJSONArray("data");
		for(int i=0; array!=null && i<array.length() ; i++)
		{
			// An element that is not an object reaches JsonStructOrderBrowse as null instead of
			// being skipped.
			JSONObject job = array.optJSONObject(i);
			JsonStructOrderBrowse orderBrowse = new JsonStructOrderBrowse(job);
			this.datas.add(orderBrowse);
		}
	}
}
