/*
 * Parses the order-confirmation reply: the receiving address, the applied coupon, the list of
 * offered coupons, the goods being bought, and the price and point figures. initJsonBody fills the
 * coupon list before it looks up the applied coupon there, so that the matching list entry can be
 * flagged isSelect; getCouponByID does that lookup. Both lists start empty in init() and only
 * grow.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_30026_Confirm_Order extends BaseJsonProtocol
{
	
	public JsonStructAddress recv_info;
	public JsonStructCoupon user_coupon_info;
	public ArrayList<JsonStructCoupon> coupon;
	public float all_price;
	public float coupon_price;
	public float vip_cut;
	public int spend_point;
	public int buycar_num;
	public int points;
	public double point_price;
	public int point_step;
	public double point_price_step;
	public List<JsonStructGoodsBrowse> data;
	
	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_30026_Confirm_Order(String jsonString)
	{
		super(jsonString);
	}
	
	@Override
	protected void init()
	{
		super.init();
		this.coupon = new ArrayList<JsonStructCoupon>();
		this.data = new ArrayList<JsonStructGoodsBrowse>();
	}
	
	/**
	 * Returns the first coupon whose _id equals id, or null when none does; when several entries
	 * share an id, only the first is ever found.
	 */
	public JsonStructCoupon getCouponByID(String id)
	{
		for(JsonStructCoupon cou : this.coupon)
		{
			if(cou._id.equals(id))
			{
				return cou;
			}
		}
		
		return null;
	}
	
	public static final int DELIVERY_ZITI = 2;

	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();

		JSONObject jobRecv = this.jsonObject.optJSONObject("recv_info");
		// recv_info and user_coupon_info stay null when their objects are absent, so callers must
		// check them before use.
		if(jobRecv!=null)
		{
			this.recv_info = new JsonStructAddress(jobRecv);
		}
		
		JSONObject jobUserCoupon = this.jsonObject.optJSONObject("user_coupon_info");
		if(jobUserCoupon!=null)
		{
			this.user_coupon_info = new JsonStructCoupon(jobUserCoupon);
		}

		JSONArray array = this.jsonObject.optJSONArray("coupon");
		if(array!=null)
		{
			for(int i=0; i<array.length(); i++)
			{
				JSONObject job = array.optJSONObject(i);
				JsonStructCoupon  coup = new JsonStructCoupon(job);
				this.coupon.add(coup);
			}
		}
		
		// This must run after the coupon loop, because the applied coupon arrives as a separate
		// object and only the copy inside coupon is marked. For example, a user_coupon_info with
		// _id "7" flags the list entry whose _id is "7".
		if(this.user_coupon_info!=null)
		{
			JsonStructCoupon cou = this.getCouponByID(this.user_coupon_info._id);
			if(cou!=null)
			{
				cou.isSelect = true;
			}
		}
		
		JSONArray dataArr = this.jsonObject.optJSONArray("data");
		if(dataArr!=null)
		{
			for(int i=0; i<dataArr.length(); i++)
			{
				JSONObject job = dataArr.optJSONObject(i);
				JsonStructGoodsBrowse  goodsBrowse = new JsonStructGoodsBrowse(job);
				this.data.add(goodsBrowse);
			}
		}
		
		// Scalars are read last and default independently: a missing price becomes NaN, and a
		// missing count or point value becomes 0.
		this.all_price = (float)this.jsonObject.optDouble("all_price");
		this.coupon_price = (float)this.jsonObject.optDouble("coupon_price");
		this.vip_cut = (float)this.jsonObject.optDouble("vip_cut");
		this.buycar_num = this.jsonObject.optInt("buycar_num");
		this.points = this.jsonObject.optInt("points");
		this.point_price = this.jsonObject.optDouble("point_price");
		this.point_step = this.jsonObject.optInt("point_step");
		this.point_price_step = this.jsonObject.optDouble("point_price_step");
		this.spend_point = this.jsonObject.optInt("spend_point");

	}
}
