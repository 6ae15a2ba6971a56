/*
 * Reads a coupon's id, title, amount, dates and day count from JSON; isSelect is local selection
 * state that is never read from JSON.
 */
package com.alravia.net.protocol;

import org.json.JSONObject;

/**
 * 优惠券
 */

public class JsonStructCoupon extends BaseJsonProtocol {

	public JsonStructCoupon(JSONObject jsonObject) {
		super(jsonObject);
	}

	public String _id;
	public String coupon_title;
	public float money;
	public String crate_time;
	public String days;
	public String day;
	public String coupon_info;

	public boolean isSelect;

	public boolean isValitity() {
		boolean ret = false;
		// days is parsed as an integer: "3" gives true, "0" gives false, and empty or non-numeric
		// text throws NumberFormatException.
		int dayCount = Integer.valueOf(days);
		if (dayCount > 0) {
			ret = true;
		}
		return ret;
	}

	protected void initJsonBody() {
		super.initJsonBody();
		_id = jsonObject.optString("_id");
		coupon_title = jsonObject.optString("coupon_title");
		// An absent money value reads as NaN.
		money = (float) jsonObject.optDouble("money");
		crate_time = jsonObject.optString("crate_time");
		days = jsonObject.optString("days");
		day = jsonObject.optString("day");
		coupon_info = jsonObject.optString("coupon_info");
	}
}
