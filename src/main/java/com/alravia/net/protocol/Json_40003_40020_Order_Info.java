/*
 * Parses order details into the address, coupon, point figures, price totals and a flat list of
 * goods. Each "data" element, and then the reply itself, is passed to parseAndAddGoods. That
 * method turns a nested "products" object into a JsonStructGoodsBrowse, stamps it with supplier,
 * bill, remark and delivery fields from the enclosing object, and keeps it only when it has
 * images. data starts empty in init().
 */
package com.alravia.net.protocol;

import com.alravia.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_40003_40020_Order_Info extends BaseJsonProtocol
{
	public JsonStructAddress recv_info;
	public int delivery_type_id;
	public JsonStructCoupon user_coupon_info;
	public int spend_point;
	public int point;
	public int given_point;
	public double point_price;
	public float all_price;
	public float coupon_price;
	public float vip_cut;
	public float fare;
	public float total;
	public List<JsonStructGoodsBrowse> data;
	public String _id;
	public int status;
	
	/**
	 * @param jsonString 输入：JSON格式的payload
	 */
	public Json_40003_40020_Order_Info(String jsonString)
	{
		super(jsonString);
	}

	@Override
	protected void init()
	{
		super.init();
		
		this.data = new ArrayList<JsonStructGoodsBrowse>();
	}
	
	@Override
	protected void initJsonBody()
	{
		super.initJsonBody();
		
		// initialize data
		JSONObject jobRecv   = this.jsonObject.optJSONObject("recv_info");
		if(jobRecv!=null)
		{
			this.recv_info   = new JsonStructAddress(jobRecv);
		}
		
		this.delivery_type_id = this.jsonObject.optInt("delivery_type_id");
		
		JSONObject jobUserCoupon = this.jsonObject.optJSONObject("user_coupon_info");
		if(jobUserCoupon!=null)
		{
			this.user_coupon_info = new JsonStructCoupon(jobUserCoupon);
		}
		
		// These reads use explicit 0 fallbacks, so a missing point_price is 0.0, whereas total,
		// all_price, coupon_price and fare fall back to NaN.
		this.spend_point = this.jsonObject.optInt("spend_point", 0);
		this.point = this.jsonObject.optInt("point", 0);
		this.given_point = this.jsonObject.optInt("given_point", 0);
		this.point_price = this.jsonObject.optDouble("point_price", 0);
		
		JSONArray arr = this.jsonObject.optJSONArray("data");
		if(arr!=null)
		{
			for(int i=0; i<arr.length(); i++)
			{
				JSONObject job = arr.optJSONObject(i);
				this.parseAndAddGoods(job);
			}
		}
		
		this._id = this.jsonObject.optString("_id");
		this.total = (float)this.jsonObject.optDouble("total");
		this.vip_cut =  (float)this.jsonObject.optDouble("vip_cut", 0);
		this.all_price = (float)this.jsonObject.optDouble("all_price");
		this.coupon_price = (float)this.jsonObject.optDouble("coupon_price");
		this.fare = (float)this.jsonObject.optDouble("fare");
		this.status = this.jsonObject.optInt("status");
		
		// This is called once _id is set, so the bill id fallback can use it for top-level goods,
		// which are appended after all "data" goods.
		this.parseAndAddGoods(this.jsonObject);
	}
	
	/**
	 * Silently ignores a null object or one without a "products" object, adding nothing.
	 */
	private void parseAndAddGoods(JSONObject job)
	{
		if(job==null) return;
		
		JSONObject pObj = job.optJSONObject("products");
		if(pObj!=null)
		{
			JsonStructGoodsBrowse products = new JsonStructGoodsBrowse(pObj);
			
			products.supplier_id = job.optString("supplier_id");
			products.bill_id = job.optString("bill_id");
			// When Utilities.isEmpty reports the bill id as empty, for example because optString
			// returned "" for a missing key, the order's current _id is used instead.
			if(Utilities.isEmpty(products.bill_id))
			{
				products.bill_id = this._id;
			}
			products.supplier_name = job.optString("supplier_name");
			products.remark = job.optString("remark");
			products.delivery_type_id = job.optInt("delivery_type_id");
			
			// Goods with a null or empty image list are dropped, so data can hold fewer entries
			// than the reply has product objects.
			if(products!=null && products.images!=null && products.images.size()>0)
			{
				this.data.add(products);
			}
		}
	}
	
	public static final int DELIVERY_ZITI = 2;
	public static final int DELIVERY_NO = 3;
}
