/*
 * Shows banner images from a Json_60001_S response as adapter-backed pages. setData stores the
 * response and caches the image count, and getCount reports that count, or Integer.MAX_VALUE when
 * looping with more than one image. getView maps each position back onto the image list, loads the
 * picture through the shared ImageLoader and attaches a click handler. The handler logs a
 * "UM_SYAD" event with the image index and passes the banner to HomeBannerHelper. Until setData is
 * called the count stays zero.
 */
package com.alravia.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alravia.net.protocol.JsonStructBanner;
import com.alravia.net.protocol.Json_60001_S;
import com.alravia.util.UMengHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.hpin.ics.lehuijia.R;

public class BannerImagePagerAdapter extends BaseAdapter {
	private Json_60001_S json_60001_S;
	private Context context;
	private ImageLoader imageLoader;
	private boolean isInfiniteLoop;
	private DisplayImageOptions options;
	/**
	 * Image count cached by setData; it drives getCount and the modulo in getPosition.
	 */
	private int size;

	public BannerImagePagerAdapter(Context context) {
		this.context = context;
		this.imageLoader = ImageLoader.getInstance();
		this.isInfiniteLoop = false;

		// Shows a stub drawable while loading, skips the memory cache, caches on disc and decodes
		// with subsampling.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.lording).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
				.build();
	}

	private int getPosition(int position) {
		// With looping on and 3 images, position 7 gives 7 % 3 = 1, the second image; without
		// looping the position passes through unchanged.
		return isInfiniteLoop ? position % size : position;
	}

	public void setData(Json_60001_S json_60001_S) {
		this.json_60001_S = json_60001_S;
		if (json_60001_S != null && json_60001_S.data != null
				&& json_60001_S.data.images != null) {
			size = json_60001_S.data.images.size();
		} else {
			size = 0;
		}
	}

	public boolean isInfiniteLoop() {
		return this.isInfiniteLoop;
	}

	/**
	 * A single image or an empty list never loops, so the count equals size; with 4 images and
	 * looping on, the count is Integer.MAX_VALUE.
	 */
	@Override
	public int getCount() {
		// Infinite loop
		return size > 1 ? (isInfiniteLoop ? Integer.MAX_VALUE : size) : size;
	}

	public int getSize() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		ViewHolder holder;
		// A recycled view keeps its ViewHolder in the tag, so inflation and findViewById run only
		// once per view.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.home_top_banner_item, null);
			holder.imageView = ((ImageView) view
					.findViewById(R.id.home_top_banner_iv));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (json_60001_S != null && json_60001_S.data != null
				&& json_60001_S.data.images != null
				&& getPosition(position) >= 0
				&& json_60001_S.data.images.size() > getPosition(position)
				&& holder != null) {
			final JsonStructBanner data = json_60001_S.data.images
					.get(getPosition(position));

			imageLoader.displayImage(data.pic_url, holder.imageView, options);
			
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Bounds are checked again at click time because setData may have replaced the
					// list after this view was bound.
					if (json_60001_S != null && json_60001_S.data != null
							&& json_60001_S.data.images != null  && json_60001_S.data.images.size() > getPosition(position)){
						final JsonStructBanner data = json_60001_S.data.images
								.get(getPosition(position));
						if (data != null) {
							// UMeng click statistics
							UMengHelper.clickEvent(context, "UM_SYAD", getPosition(position));
							HomeBannerHelper.onBannerClick(context, data);
						}
					}
				}
			});
			
		}

		return view;
	}

	private class ViewHolder {
		ImageView imageView;
	}

	public BannerImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		// Returns the adapter so calls can be chained.
		return this;
	}

}
