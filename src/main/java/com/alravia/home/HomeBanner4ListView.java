/*
 * Lists home-page banners vertically as direct children of a LinearLayout instead of using a
 * scrolling list widget. setGoodsList replaces every child, asking a fresh adapter for one view
 * per entry in goods.data.images and skipping entries for which it returns null. Goods-type
 * entries get a product card showing price, unit and an optional struck-through original price,
 * plus a click area that opens the goods detail and an add-to-cart button. Every other entry gets
 * a single image that routes through HomeBannerHelper. Each click is also recorded as an event.
 */
package com.alravia.home;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.net.protocol.JsonStructBanner;
import com.alravia.net.protocol.Json_60001_S;
import com.alravia.ui.MyBaseAdapter;
import com.alravia.util.UMengHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.hpin.ics.lehuijia.R;

public class HomeBanner4ListView extends LinearLayout {
	private Json_60001_S goods;

	public final static int TopDirection = 1;
	public final static int DownDirection = -1;
	private boolean isStartLoading;
	private MyAdapter adapter;

	public HomeBanner4ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {

	}

	
	/**
	 * Merges into the stored goods object, so setGoodsList must have run first; the existing child
	 * views are not rebuilt here.
	 */
	public void addGoodsList(Json_60001_S newGoods) {
		goods.addGoods(newGoods);
	}

	public void setGoodsList(Json_60001_S goods) {
		this.goods = goods;
		// A new adapter is bound to the new goods on each call. getView receives no convertView,
		// so every child is freshly inflated.
		adapter = new MyAdapter(getContext());
		removeAllViews();
		View v = null;
		// goods, its data and its image list must all be non-null here.
		for (int i = 0; i < goods.data.images.size(); i++) {
			v = adapter.getView(i, null, null);
			if (v != null) {
				addView(v);
			}
		}
	}

	private class MyAdapter extends MyBaseAdapter {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return goods != null && goods.data.images != null ? goods.data.images
					.size() : 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final JsonStructBanner good = goods.data.images.get(position);
			ViewHodler holder = null;
			// A goods-type entry without product details yields no view and is left out of the
			// layout.
			if (good.type == Json_60001_S.GOODS_INFO_TYPE
					&& good.goodsBrowse == null) {
				convertView = null;
			} else {
				if (good.type == Json_60001_S.GOODS_INFO_TYPE) {
					// setGoodsList passes no convertView, so a fresh card and holder are created
					// here for each goods entry.
					if (convertView == null) {
						convertView = inflater.inflate(
								R.layout.home_banner_3_item_goods, null);
						holder = new ViewHodler();
						convertView.setTag(holder);
						holder.add2Cart = convertView
								.findViewById(R.id.home_add_2_cart);
						holder.goodsName = (TextView) convertView
								.findViewById(R.id.home_banner_item_goods_name);
						holder.clickView = convertView
								.findViewById(R.id.on_click_layout);
						holder.image = (ImageView) convertView
								.findViewById(R.id.home_banner_goods_image);
						holder.oldPrice = (TextView) convertView
								.findViewById(R.id.home_banner_item_goods_old_price);
						holder.price = (TextView) convertView
								.findViewById(R.id.home_banner_item_goods_price);
						holder.uni = (TextView) convertView
								.findViewById(R.id.home_banner_item_goods_uni);
					}
					holder.good = good;
					ImageLoader.getInstance().displayImage(good.pic_url,
							holder.image, options);
					// Concatenating with "" turns the numeric price and unit into text.
					holder.price.setText(good.goodsBrowse.price + "");
					holder.uni.setText(good.goodsBrowse.unit + "");
					holder.goodsName.setText(good.goodsBrowse.product_name);
					// With price 10: an original price of 0 hides the old price, 12 shows " 12"
					// struck through, and 10 (equal to the price) hides it.
					if (good.goodsBrowse.original_price != good.goodsBrowse.price
							&& good.goodsBrowse.original_price <= 0) {
						holder.oldPrice.setVisibility(View.GONE);
					} else {
						if (good.goodsBrowse.original_price != good.goodsBrowse.price) {
							holder.oldPrice.setVisibility(View.VISIBLE);
							holder.oldPrice.setText(" "
									+ good.goodsBrowse.original_price);
							// setFlags replaces the paint flags, so the text is struck through and
							// anti-aliased.
							holder.oldPrice.getPaint().setFlags(
									Paint.STRIKE_THRU_TEXT_FLAG
											| Paint.ANTI_ALIAS_FLAG);
						} else {
							holder.oldPrice.setVisibility(View.GONE);
						}
					}

					holder.clickView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Records the click with the banner id, then opens the goods detail
							// for its product.
							UMengHelper.clickEvent(HomeBanner4ListView.this.getContext(), "UM_ZGLST", good.id);
							MainTabActivity.turntoGoodsInfoActivity(
									HomeBanner4ListView.this.getContext(), good.goodsBrowse, false);
						}
					});

					holder.add2Cart.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							UMengHelper.clickEvent(HomeBanner4ListView.this.getContext(), "UM_ZGaddcart");
							// A logged-in user adds the item to the cart directly; otherwise the
							// main tab activity's not-logged-in path handles the goods.
							if (MyUser.getInstance().isLogin()) {
								MainTabActivity.sendAdd2Cart(good.goodsBrowse);
							} else {
								MainTabActivity.instance.add2CartUnlogin(
										HomeBanner4ListView.this.getContext(), good.goodsBrowse);
							}
						}
					});

				} else {
					// Non-goods entries always inflate a new image layout, ignoring any
					// convertView.
					convertView = inflater.inflate(
							R.layout.home_middle_banner_4_item_image, null);
					ViewHodler imageViewHolder = new ViewHodler();
					convertView.setTag(imageViewHolder);
					imageViewHolder.image = (ImageView) convertView
							.findViewById(R.id.home_middle_banner_4_item_1);
					imageViewHolder.good = good;
					ImageLoader.getInstance().displayImage(good.pic_url,
							imageViewHolder.image, options);
					imageViewHolder.image.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The entry's position in the list is recorded as the event value.
							UMengHelper.clickEvent(HomeBanner4ListView.this.getContext(), "UM_SYAD", position);
							HomeBannerHelper.onBannerClick(HomeBanner4ListView.this.getContext(), good);
						}
					});
				}
			}
			return convertView;
		}
	}

	/**
	 * One holder type serves both layouts; image entries fill only image and good.
	 */
	private static class ViewHodler {
		public View add2Cart; // 添加到购物车
		public View clickView;// 点击区域
		public ImageView image; // 商品图片
		public TextView price; // 现价
		public TextView oldPrice; // 原价
		public TextView uni; // 单位
		public TextView goodsName; // 商品名
		public JsonStructBanner good;
	}
}
