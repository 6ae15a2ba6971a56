/*
 * Shows the product's activity coupons as a plain vertical list, one inflated row for each coupon,
 * with the title and description filled in. It gets its data through setGoodsInfoData and uses the
 * adapter only to build rows.
 */
package com.alravia.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.net.protocol.Json_20005_S_Goods_Info;
import com.alravia.net.protocol.Json_20005_S_Goods_Info.ActivityCoupons;
import com.alravia.ui.MyBaseAdapter;

import org.hpin.ics.lehuijia.R;

public class GoodsInfoCouponsList extends LinearLayout {
	private MyAdapter adapter;

	private Json_20005_S_Goods_Info goods_Info;

	public GoodsInfoCouponsList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Calling this again clears the old rows and builds new ones from the new reply. The reply's
	 * activityCoupons list must not be null, because it is read here without a check.
	 */
	public void setGoodsInfoData(Json_20005_S_Goods_Info goods_Info) {
		this.goods_Info = goods_Info;
		adapter = new MyAdapter(getContext());
		initViewList();
	}

	private void initViewList() {
		removeAllViews();
		for (int i = 0; i < goods_Info.activityCoupons.size(); i++) {
			// The null convertView makes the adapter inflate a fresh row every time, so no row is
			// ever recycled.
			View view = adapter.getView(i, null, null);
			this.addView(view);
		}

	}

	private class MyAdapter extends MyBaseAdapter {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return goods_Info.activityCoupons.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// position indexes the coupon list directly and must be within 0 to getCount()-1.
			ActivityCoupons coupons = goods_Info.activityCoupons.get(position);
			ViewHolder holder;
			// 如果缓存convertView为空，则需要创建View
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.home_goods_info_coupons_item, null);
				holder = new ViewHolder();
				holder.info = (TextView) convertView
						.findViewById(R.id.goods_info_coupons_info);
				holder.name = (TextView) convertView
						.findViewById(R.id.goods_info_coupons_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.info.setText(coupons.describe);
			holder.name.setText(coupons.title);
			return convertView;
		}
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView info;
	}
}
