/*
 * Shows a list of goods as child views of this LinearLayout. setGoodsData stores the list and
 * rebuilds every child, one per item. The inner adapter is only a view factory that hands each
 * position to createView. Each row shows the icon, description, name and price, plus a
 * struck-through original price when one differs. Tapping a row puts the product id into MyUser
 * under "goodsID" and then starts GoodsInfoActivity.
 */
package com.alravia.daojia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.home.GoodsInfoActivity;
import com.alravia.home.MainTabActivity;
import com.alravia.net.protocol.JsonStructGoods;

import java.util.ArrayList;

import org.hpin.ics.lehuijia.R;

public class DaoJiaList extends LinearLayout {

	/**
	 * Set only by setGoodsData; createView reads it by position, so it must stay the same size
	 * while rows are being built.
	 */
	private ArrayList<JsonStructGoods> arrayList;

	public DaoJiaList(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * data must not be null, because init calls size() on it without a check.
	 */
	public void setGoodsData(ArrayList<JsonStructGoods> data) {
		arrayList = data;
		init();
	}

	private void init() {
		MyAdapter adapter = new MyAdapter();
		// Clearing first means a second call replaces the rows instead of adding to the old ones.
		this.removeAllViews();
		for (int i = 0; i < arrayList.size(); i++) {
			// A null convertView makes createView inflate a new row every time, so nothing is
			// recycled here.
			View v = adapter.getView(i, null, null);
			addView(v);
		}
	}

	/**
	 * Never attached to an AdapterView; init only uses getView, and getView passes straight
	 * through to createView.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if(arrayList!=null)return arrayList.size();
			return 0;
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
			return createView(position, convertView);
		}

	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView info;
		public TextView name;
		public TextView oldPrice;
		public View oldPriceTag;
		public TextView price;
		public View clickView;
	}

	/**
	 * Builds or rebinds a single row; a reused convertView must carry the ViewHolder that the
	 * inflate branch stored as its tag.
	 */
	private View createView(int position, View convertView) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			LayoutInflater mInflater = LayoutInflater.from(getContext());
			convertView = mInflater.inflate(R.layout.dao_jia_list_item, null);

			holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
			holder.clickView = convertView;

			holder.info = (TextView) convertView.findViewById(R.id.item_goods_info);
			holder.name = (TextView) convertView.findViewById(R.id.item_goods_name);
			holder.oldPrice = (TextView) convertView
					.findViewById(R.id.home_banner_item_goods_old_price);
			holder.oldPriceTag = convertView
					.findViewById(R.id.home_banner_item_goods_old_price_tag);
			holder.price = (TextView) convertView.findViewById(R.id.item_goods_price);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below can capture this item.
		final JsonStructGoods data = arrayList.get(position);

		MainTabActivity.instance.imageLoader.displayImage(data.icon,
				holder.imageView, MainTabActivity.instance.options);
		holder.info.setText(data.product_describe);
		holder.name.setText(data.product_name);
		holder.price.setText(data.price + "");
		// An original_price of 0.0 means there is none. Original 12.0 with price 9.9 shows the old
		// price, while original 9.9 with price 9.9 hides it; the floats are compared exactly.
		if (data.original_price != 0.0f && data.original_price != data.price) {
			holder.oldPriceTag.setVisibility(View.VISIBLE);
			holder.oldPrice.setVisibility(View.VISIBLE);

			holder.oldPrice.setText(data.original_price + "");
			// setFlags replaces every paint flag on this TextView with just strike-through and
			// anti-alias.
			holder.oldPrice
					.getPaint()
					.setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG
									| Paint.ANTI_ALIAS_FLAG);
		} else {
			// INVISIBLE keeps the space these views take, so rows with and without an old price
			// line up.
			holder.oldPriceTag.setVisibility(View.INVISIBLE);
			holder.oldPrice.setVisibility(View.INVISIBLE);
		}
		holder.clickView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The product id goes through the shared MyUser store, not as an extra on the
				// Intent.
				MyUser.getInstance().put("goodsID", data.product_Id);

				Intent intent = new Intent(getContext(),
						GoodsInfoActivity.class);
				getContext().startActivity(intent);
			}
		});

		return convertView;
	}
}
