/*
 * Shows coupons in one of two modes, chosen by a flag the previous screen leaves in MyUser. In
 * list mode it registers for server replies and requests 30021; a successful reply is stored in
 * MyCoupon and redrawn. In select mode it shows MyCoupon's current coupons at once. A tap marks
 * one coupon, sends 30031 and closes the screen. The adapter reads the coupons field directly, so
 * showCoupons sets the field before notifying.
 */
package com.alravia.coupon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravia.data.MyCoupon;
import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructCoupon;
import com.alravia.net.protocol.Json_30021_Coupon_List;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseActivity;

import java.util.ArrayList;

import org.hpin.ics.lehuijia.R;

/**
 * 优惠券: "isMyCouponList" 为 true 时是我的优惠券 (30021),
 * 为 false 时从确认订单的可用优惠券 (30026) 中选一张
 */
public class CouponActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Besides choosing the mode, this flag decides whether each row shows a check image.
	 */
	private boolean isMyCouponList;
	private ArrayList<JsonStructCoupon> coupons;
	private CouponAdapter adapter = new CouponAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_layout);

		findViewById(R.id.cart_head_go_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.coupon_list);
		listView.setAdapter(adapter);

		// The flag is taken out of MyUser and unboxed to a boolean, so it must be put there before
		// every launch.
		isMyCouponList = (Boolean) MyUser.getInstance().getObjectAndClean(MyUser.TAG_IS_MY_COUPON_LIST);
		TextView title = (TextView) findViewById(R.id.screens_head_title);
		if (isMyCouponList) {
			title.setText(R.string.screens_my_coupon);
			// Registration comes before the request so that the 30021 reply reaches handleCommand.
			registCommandHander();
			MyCoupon.getInstance().sendReqCouponList(this);
		} else {
			title.setText(R.string.screens_select_coupon);
			listView.setOnItemClickListener(this);
			showCoupons(MyCoupon.getInstance().getCoupons());
		}
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		if (sc.getCommandID() == ProtocolCMD.CMD_Coupon_List_30021) {
			// A failed reply leaves the list as it was but is still treated as handled.
			if (sc.isStateSuccess()) {
				MyCoupon.getInstance().setCouponList(new Json_30021_Coupon_List(sc.getJsonStr()));
				showCoupons(MyCoupon.getInstance().getCoupons());
			}
			// Returning true marks the command as consumed. Other ids fall through to
			// BaseActivity, which returns false.
			return true;
		}
		return super.handleCommand(sc);
	}

	private void showCoupons(ArrayList<JsonStructCoupon> list) {
		coupons = list;
		adapter.notifyDataSetChanged();
		// The empty hint shows whenever the adapter has no rows, which includes a null list.
		findViewById(R.id.coupon_none).setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 选中一张; 确认订单页 onResume 时重新请求 30030026
		JsonStructCoupon coupon = coupons.get(position);
		// Clears every selection held by MyCoupon, then marks the tapped coupon.
		MyCoupon.getInstance().setAllCouponSelect(false);
		coupon.isSelect = true;

		// Tells the server which coupon to use, identified by its _id.
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Use_Coupon_New_30031);
		cc.put("id", coupon._id);
		// 本页随即关闭, 不弹等待框
		cc.submit();
		finish();
	}

	private class CouponAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Before any data arrives the field is null and the list has no rows.
			return coupons != null ? coupons.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(CouponActivity.this).inflate(R.layout.coupon_list_item, null);
			}
			JsonStructCoupon coupon = coupons.get(position);
			((TextView) view.findViewById(R.id.coupon_item_title)).setText(coupon.coupon_title);
			((TextView) view.findViewById(R.id.coupon_item_money)).setText(
					getString(R.string.rmb_flag) + coupon.money);
			((TextView) view.findViewById(R.id.coupon_item_info)).setText(coupon.coupon_info);

			TextView days = (TextView) view.findViewById(R.id.coupon_item_days);
			// A valid coupon shows its day text plus the remaining days formatted into
			// screens_coupon_days. Any other coupon shows the invalid label instead.
			if (coupon.isValitity()) {
				days.setText(coupon.day + " " + getString(R.string.screens_coupon_days, coupon.days));
			} else {
				days.setText(coupon.day + " " + getString(R.string.screens_coupon_invalid));
			}

			ImageView select = (ImageView) view.findViewById(R.id.coupon_item_select);
			// The check image is shown only in select mode. In list mode it keeps whatever
			// visibility the layout gives it.
			if (!isMyCouponList) {
				select.setVisibility(View.VISIBLE);
				select.setImageResource(coupon.isSelect ? R.drawable.purchase_car_checkon
						: R.drawable.purchase_car_checkoff);
			}
			return view;
		}
	}
}
