/*
 * Shows banners in a swipeable flow, three banners to a page, with optional left and right arrow
 * views that track the current page. setListData stores the response that the inner adapter reads
 * for both its page count and the banner at each slot. It then refreshes the adapter and syncs the
 * arrows. Paging callbacks from the flow call changeArrowState, and taps on a slot log the
 * banner's overall index before handing the banner to HomeBannerHelper.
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

public class HomeMidBannerListView extends ViewFlow implements ViewFlow.ViewSwitchListener
{
	private HomeMidBannerAdapter mAdapter;
	/**
	 * Single data source for the adapter; the page count and every slot read from it, and both
	 * give empty results while it is null.
	 */
	private Json_60001_S json_60001_S;
	
	/**
	 * Optional arrow views; if they are never set, arrow handling is skipped.
	 */
	private View leftArrow;
	private View rightArrow;
	

	public HomeMidBannerListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mAdapter = new HomeMidBannerAdapter(context);
		this.setAdapter(mAdapter);
		this.setIsInfiniteLoop(false);
		this.setOnViewSwitchListener(this);
	}
	
	
	public void setArrow(View leftArrow, View rightArrow) {
		this.leftArrow = leftArrow;
		this.rightArrow = rightArrow;
	}


	/**
	 * The response must be stored before the side buffer is sized from getCount, because getCount
	 * reads it. onSwitched runs at the end so the arrows match the new page count without waiting
	 * for a swipe.
	 */
	public void setListData(Json_60001_S json_60001_S)
	{
		this.json_60001_S = json_60001_S;
		setmSideBuffer(mAdapter.getCount());
		mAdapter.notifyDataSetChanged();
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
	 * The left arrow is hidden on the first page and the right arrow on the last. With 3 pages,
	 * position 0 hides the left arrow and position 2 hides the right one. With 0 pages, any
	 * position is at least -1, so the right arrow is hidden.
	 */
	private void changeArrowState(int position) {
		if (leftArrow != null) {
			if (position <= 0) {
				leftArrow.setVisibility(View.INVISIBLE);
			}else {
				leftArrow.setVisibility(View.VISIBLE);
			}
		}
		
		if (rightArrow != null) {
			if (position >= (mAdapter.getCount()-1)) {
				rightArrow.setVisibility(View.INVISIBLE);
			}else {
				rightArrow.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public class HomeMidBannerAdapter extends MyBaseAdapter
	{

		public HomeMidBannerAdapter(Context context)
		{
			super(context);
		}

		@Override
		public int getCount()
		{
			// The page count comes from getBannerPageNum, called with 3 to match the three image
			// slots per page; with no data there are no pages.
			return json_60001_S != null ? json_60001_S.getBannerPageNum(3) : 0;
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

		private JsonStructBanner getData(int position)
		{
			// Returns null when there is no data; initBanner then hides that slot.
			return json_60001_S != null ? json_60001_S.getBannerData(position) : null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.home_middel_banner_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder != null)
			{
				// Page p covers banners 3p to 3p+2; page 2 shows banners 6, 7 and 8. These
				// positions are kept for the click log.
				holder.bannerPos1 = position*3;
				holder.bannerPos2 = position*3+1;
				holder.bannerPos3 = position*3+2;
				holder.init(getData(position*3), getData(position*3 + 1), getData(position*3 + 2));
			}
			return convertView;
		}


		/**
		 * One listener serves all three image slots of a page and tells them apart by view id.
		 */
		public class ViewHolder implements View.OnClickListener
		{
			public ImageView iv1;
			public ImageView iv2;
			public ImageView iv3;

			public JsonStructBanner banner1;
			public JsonStructBanner banner2;
			public JsonStructBanner banner3;
			
			public int bannerPos1;
			public int bannerPos2;
			public int bannerPos3;
			
			public ViewHolder(View view)
			{
				iv1 = (ImageView) view.findViewById(R.id.home_middel_banner_img1);
				iv2 = (ImageView) view.findViewById(R.id.home_middel_banner_img2);
				iv3 = (ImageView) view.findViewById(R.id.home_middel_banner_img3);

				iv1.setOnClickListener(this);
				iv2.setOnClickListener(this);
				iv3.setOnClickListener(this);
			}
			
			public void init(JsonStructBanner banner1, JsonStructBanner banner2, JsonStructBanner banner3)
			{
				this.banner1 = banner1;
				this.banner2 = banner2;
				this.banner3 = banner3;
				
				initBanner(iv1, banner1);
				initBanner(iv2, banner2);
				initBanner(iv3, banner3);
			}

			/**
			 * The options object is inherited from MyBaseAdapter. A slot with no banner is made
			 * invisible rather than gone, so the other two keep their places.
			 */
			private void initBanner(ImageView iv, JsonStructBanner banner)
			{
				if (banner != null)
				{
					iv.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(banner.pic_url, iv, options);
				}
				else
				{
					iv.setVisibility(View.INVISIBLE);
				}
			}

			/**
			 * pos stays -1 and banner stays null for an unknown id, so nothing is logged or
			 * opened.
			 */
			@Override
			public void onClick(View view)
			{
				JsonStructBanner banner = null;
				
				int pos = -1;
				
				switch (view.getId())
				{
					case R.id.home_middel_banner_img1:
						banner = banner1;
						
						pos = bannerPos1;
						break;
						
					case R.id.home_middel_banner_img2:
						
						pos = bannerPos2;
						banner = banner2;
						break;
						
					case R.id.home_middel_banner_img3:
						
						pos = bannerPos3;
						banner = banner3;
						break;

					default:
						break;
				}
				
				if (banner != null)
				{
					// The overall banner index is sent with the click event, for example 7 for the
					// second slot on page 2.
					UMengHelper.clickEvent(HomeMidBannerListView.this.getContext(), "UM_SYACT2", pos);
					HomeBannerHelper.onBannerClick(HomeMidBannerListView.this.getContext(), banner);
				}
			}
		}
	}
}
