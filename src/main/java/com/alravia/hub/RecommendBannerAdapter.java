/*
 * Banner adapter with one page per recommended post. Each page shows the post's first image and
 * its text, and a tap logs an analytics event with the page position, then opens the post detail
 * through HubHelper. The list is set from outside and getCount follows it. getItem and getItemId
 * carry no data, so each ViewHolder keeps the post and position it shows.
 */
package com.alravia.hub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravia.net.protocol.JsonStructHubPost;
import com.alravia.util.UMengHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.hpin.ics.lehuijia.R;

public class RecommendBannerAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<JsonStructHubPost> mList;
	private DisplayImageOptions options;

	public RecommendBannerAdapter(Context ctx) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.lording) // 加载图片时的图片
				.showImageForEmptyUri(R.drawable.lording) // 没有图片资源时的默认图片
				.showImageOnFail(R.drawable.lording) // 加载失败时的图片
				.cacheInMemory(false) // 不启用内存缓存
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(true).build();// 启用外存缓存
	}

	// 设置list
	public void setList(List<JsonStructHubPost> list) {
		// Only the reference is stored and no listener is notified, so the owner re-applies the
		// adapter to show the new list.
		mList = list;
	}

	// The flag is ignored; returns this for chaining.
	public RecommendBannerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		return this;
	}

	@Override
	public int getCount() {

		// A null list counts as empty.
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
		// One holder is created per inflated view and stored in its tag, so recycled views reuse
		// their bound children.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hub_recommend_item, null);
			holder = new ViewHolder(options);
			holder.initView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A position at or past the list end binds null with position 0. Taps on such a view are
		// then ignored, while the recycled view keeps its previous image and text.
		if (getCount() > 0 && holder != null) {
			JsonStructHubPost leftData = null;
			holder.leftPos = 0;
			if (position < mList.size()) {
				leftData = mList.get(position);
				holder.leftPos = position;
			}
			holder.initData(leftData);
		}
		return convertView;
	}

	/**
	 * An inner class so that onClick can reach the adapter's mContext.
	 */
	public class ViewHolder implements View.OnClickListener {
		public ImageView leftIv;
		public TextView leftTv;
		public JsonStructHubPost leftData;
		public int leftPos;

		private DisplayImageOptions options;

		public ViewHolder(DisplayImageOptions options) {
			this.options = options;
		}

		public void initView(View view) {
			if (view != null) {
				leftIv = (ImageView) view.findViewById(R.id.left_iv);
				leftTv = (TextView) view.findViewById(R.id.left_tv);
				view.setOnClickListener(this);
			}
		}

		public void initData(JsonStructHubPost data) {
			// The post is stored even when null, which is how onClick knows to ignore taps on an
			// unbound page.
			leftData = data;
			if (data != null) {

				List<JsonStructHubPost.HubImages> images = data.images;
				// Only the first image is shown. A post with no images shows the empty-uri
				// picture, not the recycled view's previous one.
				String url = null;
				if (images != null && images.size() > 0) {
					JsonStructHubPost.HubImages img = images.get(0);
					if (img != null) {
						url = img.url;
					}
				}
				ImageLoader.getInstance().displayImage(url, leftIv, options);
				leftTv.setText(data.text);
			}
		}

		@Override
		public void onClick(View v) {
			if (leftData != null) {
				// The event carries the page position, which is 0 for a page bound past the list
				// end.
				UMengHelper.clickEvent(mContext, "UM_QZAD", leftPos);
				HubHelper.gotoHubDetail(mContext, leftData, leftData._id, false);
			}
		}
	}
}
