package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_30013_Send_Type_List extends BaseJsonProtocol
{
	/* Output Data */
	public ArrayList<JsonStructSendType> datas;
	
	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_30013_Send_Type_List(String jsonString)
	{
		super(jsonString);
	}

	@Override
	protected void init()
	{
		super.init();
		this.datas = new ArrayList<JsonStructSendType>();
	}
	
	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		
		JSONArray array = this.jsonObject.optJSONArray("data");
		// A missing "data" array leaves datas empty. Entries that are not objects are skipped rather
		// than added.
		for(int i=0; array!=null && i<array.length(); i++)
		{
			JSONObject object = array.optJSONObject(i);
			if(object==null)
			{
				continue;
			}
			
			JsonStructSendType sendType = new JsonStructSendType(object);
			this.datas.add(sendType);
		}
	}
	
	/**
	 * Scans in order and returns the first type whose _id matches, or null if none does.
	 */
	public JsonStructSendType getSendTypeByID(int id)
	{
		for(JsonStructSendType sendType : this.datas)
		{
			if(sendType._id==id)
			{
				return sendType;
			}
		}
		return null;
	}
}
