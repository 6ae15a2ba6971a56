/*
 * Parses a logistics reply for one order: the bill_id, companny, cargo_id and state strings plus a
 * timeline of steps. Each "data" element becomes a LogisticsData holding its text and time, kept
 * in array order in the list that init() creates.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据订单号获取物流状态
 */
public class Json_40010_Logistics extends BaseJsonProtocol
{
	/* Output Data */
	public String bill_id;
	public String companny;
	public String cargo_id;
	public String state;
	public List<LogisticsData> data;
	
	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_40010_Logistics(String jsonString)
	{
		super(jsonString);
	}

	@Override
	protected void init()
	{
		super.init();
		this.data = new ArrayList<LogisticsData>();
	}
	
	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		
		// A failed state leaves every string null and data empty.
		if(this.isStateSuccess())
		{
			this.bill_id = this.jsonObject.optString("bill_id");
			this.companny = this.jsonObject.optString("companny");
			this.cargo_id = this.jsonObject.optString("cargo_id");
			this.state = this.jsonObject.optString("state");
			
			JSONArray array = this.jsonObject.optJSONArray("data");
			if(array!=null)
			{
				for(int i=0; i<array.length(); i++)
				{
					JSONObject job = array.optJSONObject(i);
					LogisticsData step = new LogisticsData();
					step.text = job.optString("text");
					step.time = job.optString("time");
					this.data.add(step);
				}
			}
		}
	}
	
	/**
	 * Plain holder for one tracking step; both strings are empty when their keys are missing.
	 */
	public static class LogisticsData
	{
		public String text;
		public String time;
	}
}
