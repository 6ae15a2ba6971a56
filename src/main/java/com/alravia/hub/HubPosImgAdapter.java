/*
 * Adapter that shows a hub post's image URLs as square thumbnails loaded by Universal Image
 * Loader. Tapping a thumbnail opens the photo viewer at its index with the whole URL list. setData
 * keeps only non-empty URLs. Each holder's height comes from the static height, which is measured
 * once from the first laid-out image's width and then shared by later holders of every adapter
 * instance.
 */
package com.alravia.hub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alravia.net.protocol.JsonStructHubPost;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.hpin.ics.lehuijia.R;

public class HubPosImgAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mList = new ArrayList<String>();
	// shared square size for all image items, measured from the first laid-out width
	private static int height = 0;
	private DisplayImageOptions options;

	public HubPosImgAdapter(Context ctx) {
		mContext = ctx;
		// The same placeholder is used while loading, for an empty URI and on failure. Images are
		// cached on disk but not in memory.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.lording)
				.showImageForEmptyUri(R.drawable.lording)
				.showImageOnFail(R.drawable.lording).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
				.build();
	}

	/**
	 * A null or empty list leaves the adapter empty. This method does not notify observers, so the
	 * view shows the new data only after its caller refreshes it.
	 */
	public void setData(List<JsonStructHubPost.HubImages> list) {
		mList.clear();
		if (list != null && list.size() > 0) {
			for (JsonStructHubPost.HubImages hi : list) {
				if (!Utilities.isEmpty(hi.url)) {
					mList.add(hi.url);
				}
			}
			return;
		}
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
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
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.hub_post_image_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		// pos is rewritten on each bind, because the click listener is created once per holder and
		// must open the row's current position.
		if (holder != null && position < mList.size()) {
			holder.pos = position;
			ImageLoader.getInstance().displayImage(mList.get(position),
					holder.iv, options);
		}
		return convertView;
	}

	class ViewHolder {
		public int pos;
		public ImageView iv;

		public ViewHolder(View view) {
			iv = (ImageView) view.findViewById(R.id.hub_img_iv);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utilities.gotoScanPhoto(mContext, pos, mList);
				}
			});
			// Before any measurement height is 0, so the first image starts with zero height. The
			// layout listener then sets height to the image's width and resizes it. For example, a
			// first width of 240 px makes the image 240 by 240 px, and later holders start at 240
			// and skip the listener.
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = height;
			iv.setLayoutParams(lp);
			if (height == 0) {
				iv.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								if (height == 0) {
									height = iv.getWidth();
								}
								if (iv.getHeight() != height) {
									ViewGroup.LayoutParams lp = iv
											.getLayoutParams();
									lp.height = height;
									iv.setLayoutParams(lp);
								}
							}
						});
			}
		}
	}
}
