/*
 * Supplies one full-size image view per goods picture to an adapter-backed view, loading each URL
 * through the shared image loader with the display options held by the main tab activity. The
 * count is zero when there is no goods info or no image list; otherwise it is the image count, or
 * Integer.MAX_VALUE in looping mode, where getPosition folds the adapter position back into range
 * by modulo. Each tap hands the folded index and every image URL to the hosting GoodsInfoActivity,
 * so the context passed in must be that activity.
 */
package com.alravia.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alravia.net.protocol.Json_20005_S_Goods_Info;
import com.alravia.ui.MyBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GoodsInfoImageAdapter extends MyBaseAdapter {

	private Json_20005_S_Goods_Info goods_Info;
	private boolean isInfiniteLoop;
	/**
	 * Image count cached at construction; it stays 0 when the goods info or its image list is
	 * null.
	 */
	private int size;
	private Context context;

	public GoodsInfoImageAdapter(Context context,
			Json_20005_S_Goods_Info goods_Info) {
		super(context);
		this.context = context;
		this.goods_Info = goods_Info;
		if (goods_Info != null && goods_Info.images != null) {
			size = goods_Info.images.size();
		}
		// Looping starts off, so adapter positions map one to one onto images.
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop
		return goods_Info == null || goods_Info.images == null
				|| goods_Info.images.size() == 0 ? 0
				: isInfiniteLoop ? Integer.MAX_VALUE : size;
	}

	/**
	 * get position from infinite position
	 * 
	 */
	private int getPosition(int position) {
		// For example, with 3 images in looping mode, position 7 maps to 7 % 3 = 1.
		return isInfiniteLoop ? position % size : position;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view is a plain ImageView that fills its parent and is stretched with FIT_XY. The
		// holder is stored as its tag so that recycled views skip this setup.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = holder.imageView = new ImageView(context);
			holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				goods_Info.images.get(getPosition(position)).url,
				holder.imageView, MainTabActivity.instance.options);

		// The listener is set again on every bind so it captures this call's position rather than
		// the position the recycled view was first built for.
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = getPosition(position);
				// Guards against the image list having been cleared or shrunk after this view was
				// bound.
				if (goods_Info.images == null
						|| goods_Info.images.size() <= pos) {
					return;
				}
				Json_20005_S_Goods_Info.Images data = goods_Info.images.get(pos);
				// A tap opens the viewer with all image URLs, on the tapped one.
				if (data != null) {
					((GoodsInfoActivity) context).toImagesVIew(pos, goods_Info
							.getImageUrls());
				}
			}
		});

		return convertView;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	public GoodsInfoImageAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		return this;
	}

	private static class ViewHolder {
		ImageView imageView;
	}
}
