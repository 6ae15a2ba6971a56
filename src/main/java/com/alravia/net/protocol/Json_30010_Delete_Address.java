/*
 * Parses the reply to deleting an address into two string ids, each empty when its key is missing.
 */
package com.alravia.net.protocol;

public class Json_30010_Delete_Address extends BaseJsonProtocol
{

	public Json_30010_Delete_Address(String jsonString)
	{
		super(jsonString);
	}

	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		id = jsonObject.optString("id");
		cur_id = jsonObject.optString("cur_id");
	}

	public String id;

	public String cur_id;
}
