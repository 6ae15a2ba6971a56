/*
 * Parses a list of hub post classes, turning each "data" element into a JsonStructHubPostClass
 * appended in order to the list that init() creates.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;

public class Json_50004_Hub_Post_Class extends BaseJsonProtocol
{
	public ArrayList<JsonStructHubPostClass> data;
	
	public Json_50004_Hub_Post_Class(String json)
	{
		super(json);
	}
	
	@Override
	protected void init()
	{
		super.init();
		
		this.data = new ArrayList<JsonStructHubPostClass>();
	}
	
	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();

		JSONArray array = this.jsonObject.optJSONArray("data");
		for(int i=0; i<array.length(); i++)
		{
			// An element that is not an object reaches the constructor as null.
			JsonStructHubPostClass postClass = new JsonStructHubPostClass(array.optJSONObject(i));
			this.data.add(postClass);
		}
	}
}
