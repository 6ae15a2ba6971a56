/*
 * A paged banner built on ViewFlow in which each page shows up to PageCount (eight) banner images.
 * The page count comes from the Json_60001_S data's getBannerPageNum, and page p binds banner
 * indexes p*8 through p*8+7, hiding slots that have no data. Optional left and right arrow views
 * are updated on every switch and after new data arrives, so each arrow is visible only when there
 * is a page in its direction. Tapping a slot records a click event with that banner's global index
 * and passes the banner to HomeBannerHelper for navigation.
 */
package com.alravia.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alravia.net.protocol.JsonStructBanner;
import com.alravia.net.protocol.Json_60001_S;
import com.alravia.ui.MyBaseAdapter;
import com.alravia.ui.banner.ViewFlow;
import com.alravia.util.UMengHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.hpin.ics.lehuijia.R;

public class HomeBanner3View extends ViewFlow implements ViewFlow.ViewSwitchListener {

	private Json_60001_S json_60001_S;
	private MyAdapter mAdapter;
	/**
	 * Matches the eight image ids looked up in the page layout; the holder's arrays are sized by
	 * it.
	 */
	public static final int PageCount = 8;
	private View leftArrow, rightArrow;

	public HomeBanner3View(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new MyAdapter(context);
		setAdapter(mAdapter);
		setIsInfiniteLoop(false);
		setOnViewSwitchListener(this);
	}

	/**
	 * Arrows may be set before or after the data; changeArrowState skips any arrow that is still
	 * null.
	 */
	public void setArrow(View left, View right) {
		leftArrow = left;
		rightArrow = right;
	}

	public void setListData(Json_60001_S json_60001_S) {
		this.json_60001_S = json_60001_S;
		int size = mAdapter.getCount();
		// The side buffer handed to ViewFlow is the full page count, read from the adapter after
		// the new data has been stored.
		setmSideBuffer(size);
		mAdapter.notifyDataSetChanged();
		// Refreshes the arrows for the current page right away, because changing the data fires no
		// switch event.
		onSwitched(null, getSelectedItemPosition());
	}

	@Override
	public void onSwitched(View view, int position) {
		changeArrowState(position);
	}

	@Override
	public void onStartSwitch(View view, int position) {
		changeArrowState(position);
	}

	/**
	 * With 3 pages, position 0 hides the left arrow, position 2 hides the right one, and position
	 * 1 shows both. With no pages, getCount() - 1 is -1, so the right arrow hides.
	 */
	private void changeArrowState(int position) {
		if (leftArrow != null) {
			if (position <= 0) {
				leftArrow.setVisibility(View.INVISIBLE);
			} else {
				leftArrow.setVisibility(View.VISIBLE);
			}
		}
		if (rightArrow != null) {
			if (position >= mAdapter.getCount() - 1) {
				rightArrow.setVisibility(View.INVISIBLE);
			} else {
				rightArrow.setVisibility(View.VISIBLE);
			}
		}
	}

	private class MyAdapter extends MyBaseAdapter {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			// With no data there are zero pages.
			return json_60001_S != null ? json_60001_S
					.getBannerPageNum(PageCount) : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private JsonStructBanner getData(int position) {
			// With no data the result is null, and init turns a null into a hidden slot.
			return json_60001_S != null ? json_60001_S.getBannerData(position)
					: null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.home_banner_3_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder != null) {
				int pos = 0;
				// For example, page 2 binds banner indexes 16 to 23 into slots 0 to 7; bannerPos
				// keeps those global indexes for click reporting.
				for (int i = 0; i < PageCount; i++) {
					pos = position * PageCount + i;
					holder.bannerPos[i] = pos;
					holder.init(i, getData(pos));
				}
			}
			return convertView;
		}

		public class ViewHolder implements View.OnClickListener {
			public ImageView ivs[] = new ImageView[PageCount];
			public JsonStructBanner bannerDatas[] = new JsonStructBanner[PageCount];
			public int[] bannerPos=new int[PageCount];

			/**
			 * Looks up the slots in order, so slot i is home_middel_banner_img(i+1). The holder
			 * itself listens for clicks on all eight.
			 */
			public ViewHolder(View parent) {

				int i = 0;
				ivs[i++] = (ImageView) parent
						.findViewById(R.id.home_middel_banner_img1);
				ivs[i++] = (ImageView) parent
						.findViewById(R.id.home_middel_banner_img2);
				ivs[i++] = (ImageView) parent
						.findViewById(R.id.home_middel_banner_img3);
				ivs[i++] = (ImageView) parent
						.findViewById(R.id.home_middel_banner_img4);
				ivs[i++] = (ImageView) parent
						.findViewById(R.id.home_middel_banner_img5);
				ivs[i++] = (ImageView) parent
						.findViewById(R.id.home_middel_banner_img6);
				ivs[i++] = (ImageView) parent
						.findViewById(R.id.home_middel_banner_img7);
				ivs[i++] = (ImageView) parent
						.findViewById(R.id.home_middel_banner_img8);
				for (ImageView imageView : ivs) {
					imageView.setOnClickListener(this);
				}

			}

			public void init(int pos, JsonStructBanner data) {
				// INVISIBLE rather than GONE keeps an empty slot's space, so a partly filled last
				// page keeps the same grid layout.
				if (pos < PageCount) {
					bannerDatas[pos] = data;
					ImageView iv = ivs[pos];
					if (iv != null) {
						if (data != null) {
							iv.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(data.pic_url,
									iv, options);
						} else {
							iv.setVisibility(View.INVISIBLE);
						}
					}
				}
			}

			@Override
			public void onClick(View v) {

				int pos = -1;
				// Maps the tapped view's id back to its slot index. Any other id leaves pos at -1
				// and the tap is ignored.
				switch (v.getId()) {
				case R.id.home_middel_banner_img1:
					pos = 0;
					break;
				case R.id.home_middel_banner_img2:
					pos = 1;
					break;
				case R.id.home_middel_banner_img3:
					pos = 2;
					break;
				case R.id.home_middel_banner_img4:
					pos = 3;
					break;

				case R.id.home_middel_banner_img5:
					pos = 4;
					break;
				case R.id.home_middel_banner_img6:
					pos = 5;
					break;
				case R.id.home_middel_banner_img7:
					pos = 6;
					break;
				case R.id.home_middel_banner_img8:
					pos = 7;
					break;

				}
				if (pos != -1 && pos < PageCount) {
					// The global banner index is reported rather than the slot index; for example,
					// slot 3 on page 1 reports 11.
					UMengHelper.clickEvent(HomeBanner3View.this.getContext(), "UM_SYACT",bannerPos[pos]);
					HomeBannerHelper.onBannerClick(HomeBanner3View.this.getContext(),
							bannerDatas[pos]);
				}
			}
		}
	}
}
