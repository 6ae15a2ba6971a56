/*
 * Keeps the user's coupons as a single shared instance, filled from the server's coupon-list reply
 * or set directly, and tracks each coupon's isSelect flag. The sum and lookup methods read those
 * flags.
 */
package com.alravia.data;

import android.content.Context;

import com.alravia.net.ClientCommand;
import com.alravia.net.protocol.JsonStructCoupon;
import com.alravia.net.protocol.Json_30021_Coupon_List;
import com.alravia.net.protocol.ProtocolCMD;

import java.util.ArrayList;

public class MyCoupon {
	private static MyCoupon instance;
	
	private Json_30021_Coupon_List coupon_List;
	
	/**
	 * A null list leaves the previous coupons in place.
	 */
	public void setCouponList(Json_30021_Coupon_List baseList) {
		coupon_List = baseList;
		if (coupon_List != null) {
			coupons = coupon_List.datas;
		}
	}
	
	/**
	 * Replaces only the coupons, so getCouponList can afterwards describe a different list.
	 */
	public void setCouponListArr(ArrayList<JsonStructCoupon> couponArr) {
		coupons = couponArr;
	}
	
	public Json_30021_Coupon_List getCouponList() {
		return coupon_List;
	}
	
	public void sendReqCouponList(Context context) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Coupon_List_30021);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.submit(context);
	}
	
	public int getCouponListNum() {
		return coupons != null ? coupons.size():0;
	}
	
	public ArrayList<JsonStructCoupon> getCoupons() {
		return coupons;
	}
	
	public void setAllCouponSelect(boolean isSelect) {
		if (coupons != null) {
			for (JsonStructCoupon js : coupons) {
				js.isSelect = isSelect;
			}
		}
	}
	
	public static MyCoupon getInstance() {
		if (instance == null) {
			instance = new MyCoupon();
		}
		return instance;
	}
	
	private MyCoupon() {}
	private ArrayList<JsonStructCoupon> coupons;
	/**
	 * Adds the money of every selected coupon, while getSelectedCoupon returns only the first one
	 * selected.
	 */
	public float getCouponPrice() {
		float money = 0f;
		if (coupons != null) {
			for (JsonStructCoupon js : coupons) {
				if (js.isSelect) {
					money += js.money;
				}
			}
		}
		return money;
	}
	
	public JsonStructCoupon getSelectedCoupon() {
		if (coupons != null) {
			for (JsonStructCoupon js : coupons) {
				if (js.isSelect) {
					return js;
				}
			}
		}
		return null;
	}
	
	public boolean isSelectedCoupon() {
		return getSelectedCoupon() != null;
	}
}
