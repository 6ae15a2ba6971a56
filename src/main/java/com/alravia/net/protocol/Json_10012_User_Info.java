/*
 * Reads a user's profile reply from a JSON string into flat fields. These cover identity,
 * community, city and area, counts of coupons, topics, messages, events, cart items and points,
 * plus VIP status. All of them are read only when isStateSuccess() is true.
 */
package com.alravia.net.protocol;

public class Json_10012_User_Info extends BaseJsonProtocol{
	public String icon;
	public String nick_name;
	public String mobile;
	/**
	 * 1男，其他女
	 */
	public int sex;
	public int community_id;
	public String community_name;
	public int coupon_num;
	public int topic_num;
	public int message_num;
	public int event_num;
	/**
	 * 生日
	 */
	public String birth;
	public int buycar_num;
	public String address;
	public String share;
	/**
	 * 会员表示：0：没有VIP权限，1：有VIP权限
	 */
	public int vip_status;
	public int city_id;
	public String city_name;
	public int area_id;
	public String area_name;
	public int my_point;
	public Json_10012_User_Info(String jsonStr) {
		super(jsonStr);
	}
	@Override
	protected void initJsonBody() {
		super.initJsonBody();
		// Each key uses optString or optInt, so a missing string becomes empty and a missing
		// number 0. By the rule above, a missing sex therefore reads as female, and a missing
		// vip_status as no VIP.
		if(isStateSuccess()){
			icon = jsonObject.optString("icon");
			nick_name = jsonObject.optString("nick_name");
			mobile = jsonObject.optString("mobile");
			sex = jsonObject.optInt("sex");
			community_id = jsonObject.optInt("community_id");
			community_name = jsonObject.optString("community_name");
			coupon_num = jsonObject.optInt("coupon_num");
			topic_num = jsonObject.optInt("topic_num");
			message_num = jsonObject.optInt("message_num");
			event_num = jsonObject.optInt("event_num");
			birth = jsonObject.optString("birth");
			buycar_num = jsonObject.optInt("buycar_num");
			address = jsonObject.optString("address");
			share = jsonObject.optString("share");
			vip_status = jsonObject.optInt("vip_status");
			city_id = jsonObject.optInt("city_id");
			city_name = jsonObject.optString("city_name");
			area_id = jsonObject.optInt("area_id");
			area_name = jsonObject.optString("area_name");
			my_point = jsonObject.optInt("my_point");
			
		}
	}
}
