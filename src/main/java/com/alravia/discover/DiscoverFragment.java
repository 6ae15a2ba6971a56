/*
 * Shows two banner areas on the discover screen and fills them from the server's banner replies.
 * onCreateView inflates the layout, registers for server commands, binds the views and asks for
 * the large banner. onResume, and onHiddenChanged when the fragment is shown again, ask for both
 * banner locations. Replies arrive in handleCommand, which parses the JSON and routes it by
 * location to initBanner1 (fixed image slots) or initBanner2 (rows inflated at runtime). Each
 * banner click logs an event with the banner's index and passes the banner to HomeBannerHelper.
 * banner1 and banner2 are only set in initView, so the banner methods rely on it having run.
 */
package com.alravia.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.community.CommunityActivity;
import com.alravia.home.HomeBannerHelper;
import com.alravia.home.MainTabActivity;
import com.alravia.home.MainTabHome;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructBanner;
import com.alravia.net.protocol.Json_60001_S;
import com.alravia.ui.BaseFragment;
import com.alravia.util.UMengHelper;

import org.hpin.ics.lehuijia.R;

public class DiscoverFragment extends BaseFragment implements OnClickListener {

	/**
	 * Fixed container with four image slots (item_1 to item_4) that initBanner1 shows or hides as
	 * a whole.
	 */
	private LinearLayout banner1;
	/**
	 * Container that initBanner2 fills with rows inflated at runtime.
	 */
	private LinearLayout banner2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored in the inherited myView field, which initView searches to bind the banner
		// containers and the search entry.
		myView = inflater.inflate(R.layout.discover_layout, null);
		registCommandHander();
		initView();
		MainTabHome.sendReqBanner(Json_60001_S.LOCATION_HOME_DISCOVER_BIG);
		return myView;
	}

	@Override
	public boolean handleCommand(ServerCommand servercmd) {
		servercmd.getCommandID();

		// Only successful replies are parsed, and a failed reply skips straight to the base
		// handling.
		if (servercmd.isStateSuccess()) {
			Json_60001_S json_60001_S = new Json_60001_S(servercmd.getJsonStr());
			// banner location 5 fills banner1, location 6 fills banner2
			if (json_60001_S.location == Json_60001_S.LOCATION_HOME_DISCOVER_BIG) {
				initBanner1(json_60001_S);
			} else if (json_60001_S.location == Json_60001_S.LOCATION_HOME_DISCOVER_SMALL) {
				initBanner2(json_60001_S);
			}
		}
		// Every command, handled here or not, is still passed to the base class.
		return super.handleCommand(servercmd);
	}

	/**
	 * Indexes 0 to 2 go to item_1 to item_3, and every index from 3 up reuses item_4. With five
	 * images, item_4 first gets image 3, then image 4 and its listener, so the last one wins.
	 */
	private void initBanner1(Json_60001_S json_60001_S) {
		// A missing data block or an empty list hides the whole container.
		if (json_60001_S.data == null || json_60001_S.data.images == null || json_60001_S.data.images.size() <= 0) {
			banner1.setVisibility(View.GONE);
			return;
		}
		banner1.setVisibility(View.VISIBLE);

		for (int i = 0; i < json_60001_S.data.images.size(); i++) {
			final JsonStructBanner banner = json_60001_S.data.images.get(i);
			// The index is copied into a final local so the anonymous listener can report it with
			// the click event.
			final int pos = i;
			ImageView item = null;
			if (i == 0) {
				item = (ImageView) banner1.findViewById(R.id.item_1);
			} else if (i == 1) {
				item = (ImageView) banner1.findViewById(R.id.item_2);
			} else if (i == 2) {
				item = (ImageView) banner1.findViewById(R.id.item_3);
			} else {
				item = (ImageView) banner1.findViewById(R.id.item_4);
			}
			item.setVisibility(View.VISIBLE);
			MainTabActivity.instance.imageLoader.displayImage(banner.pic_url, item,
					MainTabActivity.instance.options);
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UMengHelper.clickEvent(getActivity(), "UM_SYAD", pos);
					HomeBannerHelper.onBannerClick(getActivity(), banner);
				}
			});
		}

	}

	private void initBanner2(Json_60001_S json_60001_S) {
		// Rows from the previous reply are removed first, so the repeated requests from onResume
		// and onHiddenChanged do not stack duplicate rows.
		banner2.removeAllViews();
		if (json_60001_S.data == null || json_60001_S.data.images == null || json_60001_S.data.images.size() <= 0) {
			banner2.setVisibility(View.GONE);
			return;
		}
		banner2.setVisibility(View.VISIBLE);

		// item keeps the row made at the last even index, so each odd index fills slot 2 of that
		// same row. For example, five images give rows at i=0, 2 and 4, and image 4 fills only
		// slot 1 of the third row.
		LinearLayout item = null;
		for (int i = 0; i < json_60001_S.data.images.size(); i++) {
			// each inflated row holds two banners
			if (i % 2 == 0) {
				item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.discover_layout_item,
						null);
				banner2.addView(item);
			}
			final JsonStructBanner banner = json_60001_S.data.images.get(i);
			final int pos = i;
			ImageView img = null;
			TextView tv = null;
			View viewClick = null;
			if (i % 2 == 0) {
				img = (ImageView) item.findViewById(R.id.item_img_1);
				tv = (TextView) item.findViewById(R.id.item_text_1);
				viewClick = item.findViewById(R.id.item_click_1);
			} else {
				img = (ImageView) item.findViewById(R.id.item_img_2);
				tv = (TextView) item.findViewById(R.id.item_text_2);
				viewClick = item.findViewById(R.id.item_click_2);
			}
			img.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			MainTabActivity.instance.imageLoader.displayImage(banner.pic_url, img,
					MainTabActivity.instance.options);
			tv.setText(banner.name);
			viewClick.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UMengHelper.clickEvent(getActivity(), "UM_SYAD", pos);
					HomeBannerHelper.onBannerClick(getActivity(), banner);
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Binds the two banner containers and makes the search entry open CommunityActivity.
	 */
	private void initView() {
		banner1 = (LinearLayout) myView.findViewById(R.id.banner_1);
		banner2 = (LinearLayout) myView.findViewById(R.id.banner_2);
		View discoverySearch = myView.findViewById(R.id.discovery_search);
		discoverySearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), CommunityActivity.class));

			}
		});

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Showing or hiding a fragment does not call onResume, so both banner locations are requested
	 * here whenever the fragment becomes visible.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			MainTabHome.sendReqBanner(Json_60001_S.LOCATION_HOME_DISCOVER_BIG);
			MainTabHome.sendReqBanner(Json_60001_S.LOCATION_HOME_DISCOVER_SMALL);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MainTabHome.sendReqBanner(Json_60001_S.LOCATION_HOME_DISCOVER_BIG);
		MainTabHome.sendReqBanner(Json_60001_S.LOCATION_HOME_DISCOVER_SMALL);
	}

}
