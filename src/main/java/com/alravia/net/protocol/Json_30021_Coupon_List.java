/*
 * Parses the coupon list reply into datas, creating one JsonStructCoupon per element of the data
 * array.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券列表
 */
public class Json_30021_Coupon_List extends BaseJsonProtocol {

	public ArrayList<JsonStructCoupon> datas;

	public Json_30021_Coupon_List(String jsonString)
	{
		super(jsonString);
	}

	@Override
	protected void init()
	{
		super.init();
		// datas is created here and filled in initJsonBody, which relies on this having run first.
		datas = new ArrayList<JsonStructCoupon>();
	}

	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		// A missing or non-array "data" leaves datas empty.
		JSONArray array = jsonObject.optJSONArray("data");
		if(array!=null)
		{
			for(int i=0;i<array.length();i++)
			{
				// optJSONObject gives null for a non-object element, and that null is passed to
				// JsonStructCoupon unchanged.
				JSONObject array_element = array.optJSONObject(i);
				JsonStructCoupon coupon = new JsonStructCoupon(array_element);
				datas.add(coupon);
			}
		}
	}
}
