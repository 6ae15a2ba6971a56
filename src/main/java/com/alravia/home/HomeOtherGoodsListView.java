/*
 * Shows a list of goods rows inside a scroll container. Each row has a picture, title, spec, price
 * with unit, sale count, shop name and, when it differs, a struck-through original price. setGoods
 * swaps in a new list and refreshes the adapter, which reads the goods field directly. Each row
 * tags its clickable views with its goods item, and the adapter itself is the one shared click
 * listener. That listener either opens the goods detail or adds the item to the cart, by a
 * logged-in or a guest path.
 */
package com.alravia.home;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.ui.MyBaseAdapter;
import com.alravia.util.UMengHelper;
import com.alravia.util.Utilities;
import com.alravia.widget.ListViewForScrollView;

import java.util.ArrayList;

import org.hpin.ics.lehuijia.R;

public class HomeOtherGoodsListView extends ListViewForScrollView
{
	/**
	 * Read directly by the adapter; while null, the list shows no rows.
	 */
	private ArrayList<JsonStructGoods> goods;
	private MyAdapter adapter = new MyAdapter(getContext());
	
	public HomeOtherGoodsListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setAdapter(adapter);
	}
	
	/**
	 * Use this after changing the current list in place; setGoods calls it after replacing the
	 * list.
	 */
	public void notifyDataSetChange() 
	{
		adapter.notifyDataSetChanged();
	}
	
	public void setGoods(ArrayList<JsonStructGoods> goods) 
	{
		this.goods = goods;
		notifyDataSetChange();
	}
	
	private class ViewHolder
	{
		public ImageView icon;
		public TextView title;
		public TextView spec;
		public TextView price;
		public TextView sellNum;
		public ImageView cartIcon;
		public View clickView;
		public TextView originPriceTv;
		public TextView shopNameTv;
	}
	
	private class MyAdapter extends MyBaseAdapter implements android.view.View.OnClickListener
	{
		public MyAdapter(Context context)
		{
			super(context);
		}

		@Override
		public int getCount()
		{
			return goods != null ? goods.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// getCount is 0 while goods is null, so this is reached only when a list is present.
			final JsonStructGoods data = goods.get(position);
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.home_other_pepole_buy_item, null);
				convertView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.home_other_pepole_bug_img);
				holder.title = (TextView) convertView.findViewById(R.id.home_other_pepole_buy_title);
				holder.spec = (TextView) convertView.findViewById(R.id.home_other_pepole_buy_spec);
				holder.price = (TextView) convertView.findViewById(R.id.home_other_pepole_buy_price);
				holder.sellNum = (TextView) convertView.findViewById(R.id.home_other_pepole_buy_sell_num);
				holder.cartIcon = (ImageView) convertView.findViewById(R.id.home_other_pepole_buy_gou_wu_che);
				holder.clickView = convertView.findViewById(R.id.goods_list_item_click);
				holder.originPriceTv = (TextView)convertView.findViewById(R.id.home_other_pepole_buy_origin_price);
				holder.shopNameTv = (TextView)convertView.findViewById(R.id.home_other_people_shop_name_tv);
				
				holder.originPriceTv.getPaint().setAntiAlias(true);
				// setFlags replaces all paint flags at once, so anti-aliasing is added again here
				// along with the strike-through line.
				holder.originPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				convertView.setTag(holder);
				
				// The adapter is the listener for every row. It is set only once per inflated
				// view, and the goods tags below change as rows are reused.
				holder.cartIcon.setOnClickListener(this);
				holder.clickView.setOnClickListener(this);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			MainTabActivity.instance.imageLoader.displayImage(data.icon, holder.icon, options);
			holder.title.setText(data.product_name);
			holder.spec.setText(data.spec);
			// With unit "kg" and price 9.9 the text reads "9.9/kg"; with no unit it is the bare
			// price.
			if (!Utilities.isEmpty(data.unit)) {
				holder.price.setText(data.price + "/"+data.unit);
			}else {
				holder.price.setText(data.price+"");
			}
			
			holder.sellNum.setText(data.sale_count+"");
			// Each tag is refreshed on every bind, so a click acts on the goods item currently
			// shown and not on the one first bound to the view.
			holder.icon.setTag(data);
			holder.cartIcon.setTag(data);
			holder.clickView.setTag(data);
			
			holder.shopNameTv.setText(data.supplier_name);
			
			// The original price shows only when it is above zero and differs from the price. For
			// example, original 12.5 and price 9.9 show the rmb_flag string, a space, then 12.5.
			if (data.original_price != data.price && !(data.original_price <= 0) && data.original_price != data.price)
			{
				holder.originPriceTv.setVisibility(View.VISIBLE);
				holder.originPriceTv.setText(HomeOtherGoodsListView.this.getContext().getResources().getString(R.string.rmb_flag)+ " " + data.original_price);
			}
			else
			{
				holder.originPriceTv.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		@Override
		public void onClick(View v)
		{
			// Both click targets carry the row's goods item as their tag, set in getView.
			JsonStructGoods goods = (JsonStructGoods) v.getTag();
			switch (v.getId())
			{
				case R.id.goods_list_item_click: // 商品点击事件
					UMengHelper.clickEvent(HomeOtherGoodsListView.this.getContext(), "UM_SYLST", goods.product_Id);
					MainTabActivity.turntoGoodsInfoActivity(HomeOtherGoodsListView.this.getContext(), goods, true);
					break;

				case R.id.home_other_pepole_buy_gou_wu_che: // 加入购物车
					UMengHelper.clickEvent(HomeOtherGoodsListView.this.getContext(), "UM_SYaddcart");
					// A logged-in user's item goes through sendAdd2Cart; otherwise the guest path
					// receives the context as well as the item.
					if(MyUser.getInstance().isLogin()) {
						MainTabActivity.sendAdd2Cart(goods);
					} else {
						MainTabActivity.instance.add2CartUnlogin(HomeOtherGoodsListView.this.getContext(), goods);
					}
					break;

				default:
					break;
			}
		}
	}
}
