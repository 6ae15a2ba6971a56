/*
 * A ListView of goods rows, where each row shows an image, name, count and line total. setGoods
 * stores the given list reference and notifies the adapter, which reads that field directly on
 * every call. Tapping a row or its image opens GoodsInfoActivity for that product.
 */
package com.alravia.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravia.home.GoodsInfoActivity;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.ui.MyBaseAdapter;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.hpin.ics.lehuijia.R;

public class OrderGoodsListView extends ListView  {
	/**
	 * Null means zero rows; getCount checks for it.
	 */
	private ArrayList<JsonStructGoods> goodsArr;
	private MyAdapter adapter;

	public OrderGoodsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public void setGoods(ArrayList<JsonStructGoods> goods){
		this.goodsArr = goods;
		adapter.notifyDataSetChanged();
	}

	private void init() {
		adapter = new MyAdapter(getContext());
		setAdapter(adapter);
	}

	private class ViewHolder {
		public TextView name;
		public TextView num;
		public TextView price;
		public ImageView icon;
	}

	private class MyAdapter extends MyBaseAdapter {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			int count = 0;
			if (goodsArr != null)
				count = goodsArr.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final JsonStructGoods goods = goodsArr.get(position);
			// Rows are recycled: a new row stores its views in a ViewHolder tag, and a reused one
			// reads them back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.order_goods_ver_list_layout_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.order_goods_list_item_img);
				holder.name = (TextView) convertView.findViewById(R.id.order_goods_list_item_name);
				holder.num = (TextView) convertView.findViewById(R.id.order_goods_list_item_num);
				holder.price = (TextView)convertView.findViewById(R.id.order_goods_list_item_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(goods.icon, holder.icon,
					options);
			holder.name.setText(goods.product_name);
			holder.num.setText(goods.count+"");
			// Line total is price times count, passed through Utilities.round with 2. For example,
			// price 2.5 and count 4 give 10.0, shown as "10.0".
			float allPrice = Utilities.round(goods.price *goods.count, 2).floatValue();
			holder.price.setText(allPrice+"");
			// A fresh listener is made on every bind, so a recycled row opens the goods it
			// currently shows rather than the one it was created for.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoodsInfoActivity.turn2GoodsInfoActivity(OrderGoodsListView.this.getContext(),goods.product_Id,false);
				}
			};
			holder.icon.setOnClickListener(clickListener);
			convertView.setOnClickListener(clickListener);
			return convertView;
		}
	}

}
