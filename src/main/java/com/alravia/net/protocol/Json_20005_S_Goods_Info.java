/*
 * Reads one product's detail reply from the data object of a JSON string. It takes prices, text,
 * supplier, event and countdown values, and turns four arrays into lists of images, activity
 * entries, kinds and delivery type strings. init allocates those lists and sets valid;
 * initJsonBody fills them when the state is successful. getImageUrls flattens the images into
 * URLs, and getLeftTime turns the parsed remaining seconds into a live countdown using the clock
 * reading taken at parse time.
 */
package com.alravia.net.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_20005_S_Goods_Info extends BaseJsonProtocol{
	public static class Images{
		public int id;
		public String url;
	}
	public static class ActivityCoupons{
		public String describe;
		public String icon;
		public String title;
	}
	public static class UseableCoupon{
		public String title;
		public String icon;
	}
	public static class Kinds{
		public int product_id;
		public String name;
	}
	/**
	 * 价格
	 */
	public float price;
	public String product_describe;
	public String product_detail;
	public String product_name;
	public String spec;
	public String supplier_name;
	public String supplier_id;
	public ArrayList<Images> images ;
	public String free_postage; //免邮信息
	public boolean is_return; //是否退货
	public int point; //积分奖励
	public ArrayList<ActivityCoupons> activityCoupons; //活动
	public List<Kinds> meas; //种类
	public float original_price;
	public List<String> delivery_type;
	public String icon;
	public String share;
	public String action_time;
	public boolean valid;
	/**
	 * "是否有可使用优惠券"
	 */
	public boolean isUseCoupons;
	/**
	 * 活动类型
	 */
	public int type;
	/**
	 * 活动状态
	 */
	public int state;
	/**
	 * 剩余时间，单位为秒
	 */
	public long time;
	/**标注开始时间,由于活动倒计时界面需要随着时间更新剩余时间*/
	public long startTime;
	/**
	 * 活动价格
	 */
	public float event_price;
	
	public Json_20005_S_Goods_Info(String jsonStr) {
		super(jsonStr);
	}

	/**
	 * Returns a new list on each call, in the order of images, and an empty list when images is
	 * null or holds nothing.
	 */
	public ArrayList<String> getImageUrls(){
		ArrayList<String> arrayList = new ArrayList<String>();
		if(images != null){
			for (Images image : images) {
				arrayList.add(image.url);
			}
			return arrayList;
		}
		return arrayList;
	}
	
	@Override
	protected void init() {
		super.init();
		images = new ArrayList<Images>();
		activityCoupons = new ArrayList<Json_20005_S_Goods_Info.ActivityCoupons>();
		meas = new ArrayList<Kinds>();
		// This true holds only until a successful parse. The parse replaces it with optBoolean,
		// which gives false when the valid key is missing.
		valid = true;
		delivery_type = new ArrayList<String>();
	}
	
	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		if(isStateSuccess()){
			// Every product field comes from this nested data object, not from the top level.
			JSONObject job = jsonObject.optJSONObject("data");
			price = (float)job.optDouble("price");
			product_describe = job.optString("product_describe");
			product_detail = job.optString("product_detail");
			product_name = job.optString("product_name");
			spec = job.optString("spec");
			supplier_name = job.optString("supplier_name");
			supplier_id = job.optString("supplier_id");
			free_postage = job.optString("free_postage");
			is_return = job.optBoolean("is_return");
			point = job.optInt("point");
			// The key is image, singular, though the field is images.
			JSONArray imageArray = job.optJSONArray("image");
			if(imageArray != null){
				for(int j = 0; j < imageArray.length(); j++){
					JSONObject imageObj = imageArray.optJSONObject(j);
					Images image = new Images();
					image.id = imageObj.optInt("id");
					image.url = imageObj.optString("url");
					images.add(image);
				}
			}
			// The events array feeds activityCoupons, each entry keeping its describe, icon and
			// title.
			JSONArray eventArray = job.optJSONArray("events");
			if(eventArray != null){
				for(int j = 0; j < eventArray.length(); j++){
					JSONObject eventObj = eventArray.optJSONObject(j);
					ActivityCoupons activityCoupon = new ActivityCoupons();
					activityCoupon.describe = eventObj.optString("describe");
					activityCoupon.icon = eventObj.optString("icon");
					activityCoupon.title = eventObj.optString("title");
					activityCoupons.add(activityCoupon);
				}
			}
			JSONArray measArray = job.optJSONArray("meas");
			if(measArray != null){
				for(int j = 0; j < measArray.length(); j++){
					JSONObject measObj = measArray.optJSONObject(j);
					Kinds kind = new Kinds();
					kind.product_id = measObj.optInt("product_id");
					kind.name = measObj.optString("name");
					meas.add(kind);
				}
			}
			JSONArray deliveryArray = job.optJSONArray("delivery_type");
			if(deliveryArray != null){
				for(int j = 0; j < deliveryArray.length(); j++){
					String deliveryStr = deliveryArray.optString(j);
					delivery_type.add(deliveryStr);
				}
			}
			icon = job.optString("icon");
			original_price = (float)job.optDouble("original_price");
			share = job.optString("share");
			action_time = job.optString("action_time");
			valid = job.optBoolean("valid");
			// The JSON key use_coupon feeds isUseCoupons.
			isUseCoupons = job.optBoolean("use_coupon");
			type = job.optInt("type");
			state = job.optInt("state");
			// time is the remaining seconds as sent, or 0 if missing.
			time = job.optLong("time");
			// The parse moment is recorded so getLeftTime can subtract the time elapsed since
			// then.
			startTime = System.currentTimeMillis();
			event_price = (float)job.optDouble("event_price");
		}
	}
	
	/**获取剩余的时间(由于时间有变，需要手动更新)
	 * 
	 * @return 剩余的时间，单位为秒
	 */
	public long getLeftTime(){
		// Elapsed milliseconds are cut down to whole seconds. With time 90 and 30500 ms since
		// parsing, 30500 / 1000 = 30 and 60 remain; after 100 s the result -10 is clamped to 0.
		long leftTime = this.time - ((System.currentTimeMillis() - startTime) / 1000);
		leftTime = leftTime < 0 ? 0 : leftTime;
		return leftTime;
	}
}
