/*
 * Adapter for the banner ViewFlow on the 到家 page. Each page shows one image from a single banner
 * group, loaded through MainTabActivity's shared image loader, and a tap on it is handed to
 * HomeBannerHelper.
 */
package com.alravia.daojia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alravia.home.HomeBannerHelper;
import com.alravia.home.MainTabActivity;
import com.alravia.net.protocol.JsonStructBanner;
import com.alravia.net.protocol.JsonStructBannerImages;

import org.hpin.ics.lehuijia.R;

/**
 * 到家页顶部广告, 循环播放, position % size 取图
 */
public class DaoJiaBannerAdapter extends BaseAdapter {

	private Context context;
	private JsonStructBannerImages banner;

	public DaoJiaBannerAdapter(Context context, JsonStructBannerImages banner) {
		this.context = context;
		this.banner = banner;
	}

	public int getSize() {
		return banner.images.size();
	}

	@Override
	public int getCount() {
		// With two or more images the count is effectively endless and positions wrap by modulo.
		// For example, with 3 images, position 7 shows image 1. One image gives one page and zero
		// images give none.
		return getSize() > 1 ? Integer.MAX_VALUE : getSize();
	}

	@Override
	public Object getItem(int position) {
		return banner.images.get(position % getSize());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.home_top_banner_item, null);
		}
		final JsonStructBanner data = (JsonStructBanner) getItem(position);
		ImageView imageView = (ImageView) view.findViewById(R.id.home_top_banner_iv);
		// MainTabActivity.instance must already be set, because its imageLoader and options are
		// used here.
		MainTabActivity.instance.imageLoader.displayImage(data.pic_url, imageView,
				MainTabActivity.instance.options);
		// The listener is set on every bind so that a recycled view opens the banner it now shows.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeBannerHelper.onBannerClick(context, data);
			}
		});
		return view;
	}
}
