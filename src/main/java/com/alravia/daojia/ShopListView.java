/*
 * A ListView of nearby shops. setData stores the list and attaches a new adapter. Each row shows
 * the shop icon, hot value, description and name. A tap builds a JsonStructBanner from the shop's
 * banner id and type, logs a "UM_SYAD" click event with the row position, and hands the banner to
 * HomeBannerHelper.onBannerClick.
 */
package com.alravia.daojia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravia.home.HomeBannerHelper;
import com.alravia.home.MainTabActivity;
import com.alravia.net.protocol.JsonStructBanner;
import com.alravia.net.protocol.JsonStructSurroundingShop;
import com.alravia.ui.MyBaseAdapter;
import com.alravia.util.UMengHelper;

import java.util.ArrayList;

import org.hpin.ics.lehuijia.R;

public class ShopListView extends ListView {

	/**
	 * Read by the adapter on every getCount and getView; when it is null the list shows no rows.
	 */
	private ArrayList<JsonStructSurroundingShop> arrayList;

	public ShopListView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * Attaching a new adapter each call rebuilds every row from the new data.
	 */
	public void setData(ArrayList<JsonStructSurroundingShop> data) {
		arrayList = data;
		MyAdapter adapter = new MyAdapter(getContext());
		this.setAdapter(adapter);
	}

	private class MyAdapter extends MyBaseAdapter {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			int count = 0;
			if (arrayList != null)
				count = arrayList.size();
			return count;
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
		public View getView(final int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Read before the inflate branch; pos is always below getCount, so it is a valid
			// index.
			final JsonStructSurroundingShop shop = arrayList.get(pos);

			if (convertView == null) {
				// 设置tag
				LayoutInflater mInflater = LayoutInflater.from(ShopListView.this.getContext());
				convertView = mInflater.inflate(R.layout.shop_list_item, null);

				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.shop_ic);

				holder.hot = (TextView) convertView.findViewById(R.id.shop_hot_tv);
				holder.info = (TextView) convertView.findViewById(R.id.shop_des_tv);
				holder.name = (TextView) convertView.findViewById(R.id.shop_name_tv);
				holder.clickView = convertView;

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			MainTabActivity.instance.imageLoader.displayImage(shop.icon,
					holder.imageView, MainTabActivity.instance.options);
			// Concatenating with "" turns the value into its text form before it is set.
			holder.hot.setText(shop.hot_value + "");
			holder.info.setText(shop.describe);
			holder.name.setText(shop.name);

			// Set again on every bind, because a recycled row must open the shop now shown in it,
			// not the shop it was built for.
			holder.clickView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only id and type are filled in; everything else stays as the constructor
					// with null leaves it.
					JsonStructBanner jsonStructBanner = new JsonStructBanner(null);
					jsonStructBanner.id = shop.banner_id;
					jsonStructBanner.type = shop.banner_type;

					// The row position is passed as the event value.
					UMengHelper.clickEvent(
							ShopListView.this.getContext(),
							"UM_SYAD",
							pos);
					HomeBannerHelper.onBannerClick(ShopListView.this.getContext(),
							jsonStructBanner);
				}
			});

			return convertView;
		}
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView hot;
		public TextView info;
		public TextView name;
		public View clickView;
	}

}
