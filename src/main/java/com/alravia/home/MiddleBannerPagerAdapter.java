/*
 * Fills a banner list in which each page shows up to four banners from a 60001 server reply, and
 * each banner is either a plain image or an item with a countdown. setData stores the reply, works
 * out the page count and clears the timer listeners held by MainTabActivity. getView builds a page
 * by emptying its four slot layouts and inflating one item per banner; countdown items register
 * their slot holder with MainTabActivity, whose timer calls ViewHolder.run to redraw the hours,
 * minutes and seconds. The page holder lives in the page view's tag, and each slot's holder lives
 * in that slot layout's tag so it can be reused.
 */
package com.alravia.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.net.protocol.JsonStructBanner;
import com.alravia.net.protocol.Json_60001_S;
import com.alravia.util.UMengHelper;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.TimerTask;

import org.hpin.ics.lehuijia.R;

public class MiddleBannerPagerAdapter extends BaseAdapter {

	private Json_60001_S json_60001_S;
	private Context context;
	private boolean isInfiniteLoop;
	private int size;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public MiddleBannerPagerAdapter(Context context) {
		this.context = context;
		this.imageLoader = ImageLoader.getInstance();
		this.isInfiniteLoop = false;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.lording)
				.cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
				.build();
	}

	private int getPosition(int position) {
		// With looping on, the large count from getCount is folded back onto real pages, so size 3
		// and position 7 give page 1.
		return isInfiniteLoop ? position % size : position;
	}

	public void setData(Json_60001_S json_60001_S) {
		this.json_60001_S = json_60001_S;
		if (json_60001_S != null && json_60001_S.data != null
				&& json_60001_S.data.images != null) {
			// four banners per page
			this.size = (json_60001_S.data.images.size() + 3) / 4;
		} else {
			this.size = 0;
		}
		// Removes every listener registered with MainTabActivity, including countdown holders that
		// getView added for the earlier data.
		MainTabActivity.instance.removeAllTaskTimerListener();
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	@Override
	public int getCount() {
		// Infinite loop
		return size > 1 ? isInfiniteLoop ? Integer.MAX_VALUE : size : size;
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
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.home_middle_banner_v3, null);
			holder.itemLayout1 = (LinearLayout) view
					.findViewById(R.id.middle_banner_item_1);
			holder.itemLayout2 = (LinearLayout) view
					.findViewById(R.id.middle_banner_item_2);
			holder.itemLayout3 = (LinearLayout) view
					.findViewById(R.id.middle_banner_item_3);
			holder.itemLayout4 = (LinearLayout) view
					.findViewById(R.id.middle_banner_item_4);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (null != json_60001_S && json_60001_S.data != null
				&& json_60001_S.data.images != null
				&& getPosition(position) >= 0
				&& json_60001_S.data.images.size() > getPosition(position)
				&& holder != null) {

			int size = json_60001_S.data.images.size();
			// Page p covers images 4p to 4p+3, and the loop also stops at the list size, so page 1
			// of 6 images shows only indices 4 and 5.
			int startIdx = getPosition(position) * 4;
			// A recycled page view still holds the previous page's banners, so all four slots are
			// emptied before refilling.
			holder.removeItem();
			for (int i = startIdx; i < startIdx + 4 && i < size; i++) {
				final JsonStructBanner structBanner = json_60001_S.data.images
						.get(i);
				int curIdx = i % 4;

				// The slot's earlier holder is taken from the slot layout's tag, so a timer task
				// it holds can still be cancelled below.
				ViewHolder itemHolder = null;
				if (curIdx == 0) {
					itemHolder = (ViewHolder) holder.itemLayout1.getTag();
				} else if (curIdx == 1) {
					itemHolder = (ViewHolder) holder.itemLayout2.getTag();
				} else if (curIdx == 2) {
					itemHolder = (ViewHolder) holder.itemLayout3.getTag();
				} else if (curIdx == 3) {
					itemHolder = (ViewHolder) holder.itemLayout4.getTag();
				}
				if (itemHolder == null) {
					itemHolder = new ViewHolder();
				}

				itemHolder.jsonStructBanner = structBanner;
				View itemView;
				if (structBanner.type == Json_60001_S.MIAO_SHA_TYPE) {
					itemView = LayoutInflater.from(context).inflate(
							R.layout.home_middle_banner_item_time, null);
					itemHolder.imageView = (ImageView) itemView
							.findViewById(R.id.banner_time_item_img);
					itemHolder.timeTips = (TextView) itemView
							.findViewById(R.id.banner_time_item_tips);
					itemHolder.timeTips.setText(getTimeTipsStr(structBanner.state));
					if (structBanner.state == JsonStructBanner.STATE_END) {
						itemView.findViewById(R.id.time_left_layout).setVisibility(
								View.GONE);
					} else {
						itemHolder.timeH = (TextView) itemView
								.findViewById(R.id.time_h);
						itemHolder.timeM = (TextView) itemView
								.findViewById(R.id.time_m);
						itemHolder.timeS = (TextView) itemView
								.findViewById(R.id.time_s);
						// Registers this slot holder with MainTabActivity, which then drives run
						// for the countdown.
						itemHolder.startTimer();
					}
				} else {
					itemView = LayoutInflater.from(context).inflate(
							R.layout.home_middle_banner_item_image, null);
					itemHolder.imageView = (ImageView) itemView
							.findViewById(R.id.home_middle_banner_item_img);
					// When a slot switches to a plain image, any TimerTask left on the reused
					// holder is cancelled and dropped.
					if (itemHolder.task != null) {
						itemHolder.task.cancel();
						itemHolder.task = null;
					}
				}

				imageLoader.displayImage(structBanner.pic_url,
						itemHolder.imageView, options);
				itemHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				itemView.setTag(itemHolder);
				if (curIdx == 0) {
					holder.itemLayout1.addView(itemView);
					holder.itemLayout1.setTag(itemHolder);
				} else if (curIdx == 1) {
					holder.itemLayout2.addView(itemView);
					holder.itemLayout2.setTag(itemHolder);
				} else if (curIdx == 2) {
					holder.itemLayout3.addView(itemView);
					holder.itemLayout3.setTag(itemHolder);
				} else if (curIdx == 3) {
					holder.itemLayout4.addView(itemView);
					holder.itemLayout4.setTag(itemHolder);
				}
				// This replaces the holder tag set just above, so the item view ends up tagged
				// with the banner; the holder stays reachable through the slot layout's tag.
				itemView.setTag(structBanner);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The event reports the page index, not the index of the banner within the
						// list.
						UMengHelper.clickEvent(context, "UM_SYAD",
								getPosition(position));
						HomeBannerHelper.onBannerClick(context, structBanner);
					}
				});
			}
		}
		return view;
	}

	/**
	 * Any state other than not-started or started falls through to the ended text.
	 */
	public String getTimeTipsStr(int state) {
		String str;
		if (state == JsonStructBanner.STATE_UN_START) {
			str = context.getResources().getString(R.string.time_un_start);
		} else if (state == JsonStructBanner.STATE_START) {
			str = context.getResources().getString(R.string.time_start);
		} else {
			str = context.getResources().getString(R.string.time_end);
		}
		return str;
	}

	/**
	 * Used in two roles: as the page holder only the four slot layouts are set, and as a slot
	 * holder only the image, countdown views, banner and task are set.
	 */
	private class ViewHolder implements MainTabActivity.MyTaskTimerListener {
		LinearLayout itemLayout1;
		LinearLayout itemLayout2;
		LinearLayout itemLayout3;
		LinearLayout itemLayout4;
		ImageView imageView;

		TextView timeTips;
		TextView timeH;
		TextView timeM;
		TextView timeS;

		JsonStructBanner jsonStructBanner;
		TimerTask task;
		
		public void removeItem() {
			if (itemLayout1 != null) {
				itemLayout1.removeAllViews();
			}
			if (itemLayout2 != null) {
				itemLayout2.removeAllViews();
			}
			if (itemLayout3 != null) {
				itemLayout3.removeAllViews();
			}
			if (itemLayout4 != null) {
				itemLayout4.removeAllViews();
			}
		}

		public void startTimer() {
			MainTabActivity.instance.addTaskTimerListener(this);
		}

		@Override
		public void run() {
			if (jsonStructBanner != null) {
				// The remaining time is read from the banner on every tick, and getHMSByTime
				// returns hours, minutes and seconds in that order.
				long leftTime = jsonStructBanner.getLeftTime();

				String[] hms = Utilities.getHMSByTime(leftTime);
				if (timeH != null) {
					timeH.setText(hms[0] + "");
				}
				if (timeM != null) {
					timeM.setText(hms[1] + "");
				}
				if (timeS != null) {
					timeS.setText(hms[2] + "");
				}
			}

		}

	}

	public MiddleBannerPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		return this;
	}
}
