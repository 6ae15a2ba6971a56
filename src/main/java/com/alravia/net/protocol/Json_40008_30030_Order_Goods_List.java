/*
 * Parses a list of order goods into datas, one JsonStructGoods for each "data" element, and offers
 * a summed item count.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_40008_30030_Order_Goods_List extends BaseJsonProtocol
{
	public ArrayList<JsonStructGoods> datas;

	public Json_40008_30030_Order_Goods_List(String jasonString)
	{
		super(jasonString);
	}

	@Override
	protected void init()
	{
		super.init();
		this.datas = new ArrayList<JsonStructGoods>();
	}

	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		
		JSONArray array = this.jsonObject.optJSONArray("data");
		for(int i=0; i<array.length() ; i++)
		{
			JSONObject job = array.optJSONObject(i);
			JsonStructGoods goods = new JsonStructGoods(job);
			this.datas.add(goods);
		}
	}
	
	/**
	 * Adds up each goods' count; three entries with counts 1, 2 and 4 give 7, and an empty list
	 * gives 0.
	 */
	public int getTotalNum()
	{
		int num = 0;
		for(JsonStructGoods goods : this.datas)
		{
			num += goods.count;
		}
		return num;
	}
}
