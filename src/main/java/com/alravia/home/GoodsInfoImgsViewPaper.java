/*
 * Shows the goods images as swipeable pages. setPagerData inflates one item layout per image,
 * starts loading that image's URL into the item's image view, and keeps each page view in a list.
 * It then installs an adapter that adds and removes those same prebuilt views as the pager creates
 * and destroys pages. setPagerData needs a non-null goods info with a non-null image list.
 */
package com.alravia.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alravia.net.protocol.Json_20005_S_Goods_Info;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.hpin.ics.lehuijia.R;

public class GoodsInfoImgsViewPaper extends ViewPager {
	private LayoutInflater inflater;
	private ArrayList<View> views;
	private Json_20005_S_Goods_Info goods_Info;

	public GoodsInfoImgsViewPaper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.inflater = LayoutInflater.from(context);
		this.views = new ArrayList<View>();
	}

	public void setPagerData(Json_20005_S_Goods_Info goods_Info) {
		this.goods_Info = goods_Info;
		for (int i = 0; i < goods_Info.images.size(); i++) {
			View view = inflater.inflate(R.layout.home_goods_info_img_item,
					null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.goods_info_img);
			ImageLoader.getInstance().displayImage(
					goods_Info.images.get(i).url, imageView,
					MainTabActivity.instance.options);
			views.add(view);
		}
		// The adapter is set only after the list is filled, so getCount reports every page from
		// the start.
		setAdapter(new MyAdapter());
	}

	private class MyAdapter extends PagerAdapter {

		/**
		 * position 需要删除View的位置
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing by position works because each position always maps to the same prebuilt
			// view in views.
			container.removeView(views.get(position));
		}

		/**
		 * position 需要实例化View的位置
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 得到需要创建的View
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		public boolean isViewFromObject(View view, Object object) {
			// The page objects are the views themselves, so an identity comparison is enough to
			// match a page to its object.
			return view == object;
		}

		/**
		 * 得到View的数目
		 */
		public int getCount() {
			return views.size();
		}
	}
}
