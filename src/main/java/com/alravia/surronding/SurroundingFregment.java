/*
 * Shows a paged list of nearby shops sorted either by hot value (left tab) or by distance (right
 * tab), each ascending or descending. Tapping a tab updates the tab state and arrow, marks the
 * list as new and requests page 1. Each reply bumps pageNum when it has shops, then refreshUI
 * either replaces or appends rows. Pulling to load more asks for the next page with the same sort.
 * Tapping a row opens that shop through SurroundingHelper.
 */
package com.alravia.surronding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructSurroundingShop;
import com.alravia.net.protocol.Json_61001_Surroundings_Shop_List;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.Utilities;
import com.alravia.widget.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.hpin.ics.lehuijia.R;

public class SurroundingFregment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private MyAdapter mAdapter;
	private XListView mLv;
	private List<JsonStructSurroundingShop> mList = new ArrayList<JsonStructSurroundingShop>();
	/**
	 * True makes the next reply replace the rows and reset paging. refreshUI sets it back to
	 * false.
	 */
	private boolean isNewList = false;
	/**
	 * Sort state that requestData reads: which tab is selected and whether its arrow points up.
	 */
	private boolean isSelectedLeftTab = true;
	private boolean isSelectedTabUp = false;
	/**
	 * Arrow glyphs. isUp compares the arrow TextView text with these, so the shown text is the
	 * source of each tab's direction.
	 */
	private final String upArrStr = "▲";
	private final String downArrStr = "▼";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered once in onCreate, before onCreateView sends the first request.
		registCommandHander();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.surroundings_layout, container,
				false);
		initUI();
		// First load with isNewList false and pageNum 1, so the reply is appended to the empty
		// list.
		requestData();
		return myView;
	}

	private void initUI() {
		if (myView != null) {
			myView.findViewById(R.id.id_go_back).setOnClickListener(this);

			mLv = (XListView) myView.findViewById(R.id.surroundings_lv);
			mAdapter = new MyAdapter();
			mLv.setAdapter(mAdapter);
			mLv.setXListViewListener(this);
			mLv.setPullLoadEnable(true);
			mLv.setPullRefreshEnable(false);
			mLv.setOnItemClickListener(this);

			myView.findViewById(R.id.left_tab_layout).setOnClickListener(this);
			myView.findViewById(R.id.right_tab_layout).setOnClickListener(this);
			initSelectedTabUI(isSelectedLeftTab, isSelectedTabUp);
		}
	}

	/**
	 * Page to request next. It is incremented only when a reply holds shops, and reset to 1 for a
	 * new list.
	 */
	private int pageNum = 1;

	/**
	 * Up gives 1 and down gives -1. The selected tab's field gets that value and the other stays
	 * 0. Example: left tab pointing down sends hot_value -1 and distance 0; right tab pointing up
	 * sends distance 1 and hot_value 0.
	 */
	private void requestData() {
		if (isNewList) {
			pageNum = 1;
			// Re-enables loading more, which an earlier empty page may have turned off.
			mLv.setPullLoadEnable(true);
		}

		int distance = 0;
		int hot = 0;
		int val = -1;
		if (isSelectedTabUp) {
			val = 1;
		}
		if (isSelectedLeftTab) {
			hot = val;
		} else {
			distance = val;
		}

		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_SURROUNDINGS_SHOP_LIST_61001);
		cc.put("community_id", MyUser.getInstance().getCommunityID());
		cc.put("distance", distance);
		cc.put("hot_value", hot);
		cc.put("page", pageNum);
		cc.put("num", 10);
		cc.submit(getActivity());
	}

	private void refreshUI(final Json_61001_Surroundings_Shop_List listData) {
		if (isNewList) {
			// Cleared only for a new list; otherwise the page is appended.
			mList.clear();
		}
		if (listData != null) {
			mList.addAll(listData.shops);
		}
		mAdapter.notifyDataSetChanged();
		if (isNewList) {
			// A new sort scrolls back to the top.
			mLv.setSelection(0);
		}
		isNewList = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_go_back:
			getActivity().finish();
			break;
		case R.id.left_tab_layout: {
			// Tapping the tab that is already selected flips its direction. Tapping the other tab
			// keeps whatever arrow text that tab last held. Example: left selected and showing ▼,
			// tap left → ▲; tap right while its hidden arrow holds ▼ → right selected, pointing
			// down.
			boolean isLeftUp = isUp(R.id.left_arrow_tv);
			if (isSelectedLeftTab) { // 需要变
				isLeftUp = !isLeftUp;
			}
			isNewList = true;
			initSelectedTabUI(true, isLeftUp);
			requestData();
		}
			break;
		case R.id.right_tab_layout: {
			boolean isRightUp = isUp(R.id.right_arrow_tv);
			if (!isSelectedLeftTab) { // 需要变
				isRightUp = !isRightUp;
			}
			isNewList = true;
			initSelectedTabUI(false, isRightUp);
			requestData();
		}
			break;

		default:
			break;
		}
	}

	private boolean isUp(final int tvid) {
		TextView tv = (TextView) myView.findViewById(tvid);
		return tv.getText().toString().equals(upArrStr);
	}

	private void initSelectedTabUI(boolean isLeft, boolean isUp) {
		isSelectedLeftTab = isLeft;
		isSelectedTabUp = isUp;

		TextView selectedArrowTv = null;
		TextView selectedNameTv = null;
		TextView unselectedArrowTv = null;
		TextView unselectedNameTv = null;
		if (isLeft) {
			selectedArrowTv = (TextView) myView.findViewById(R.id.left_arrow_tv);
			selectedNameTv = (TextView) myView.findViewById(R.id.left_name_tv);
			unselectedArrowTv = (TextView) myView.findViewById(R.id.right_arrow_tv);
			unselectedNameTv = (TextView) myView.findViewById(R.id.right_name_tv);
		} else {
			selectedArrowTv = (TextView) myView.findViewById(R.id.right_arrow_tv);
			selectedNameTv = (TextView) myView.findViewById(R.id.right_name_tv);
			unselectedArrowTv = (TextView) myView.findViewById(R.id.left_arrow_tv);
			unselectedNameTv = (TextView) myView.findViewById(R.id.left_name_tv);
		}

		selectedArrowTv.setTextColor(this.getResources().getColor(R.color.surrounding_tab_selected));
		selectedNameTv.setTextColor(this.getResources().getColor(R.color.surrounding_tab_selected));

		unselectedArrowTv.setTextColor(this.getResources().getColor(R.color.surrounding_tab_normal));
		unselectedNameTv.setTextColor(this.getResources().getColor(R.color.surrounding_tab_normal));

		// The unselected arrow is only hidden and keeps its text, which isUp reads the next time
		// that tab is tapped.
		unselectedArrowTv.setVisibility(View.INVISIBLE);
		selectedArrowTv.setVisibility(View.VISIBLE);

		if (isSelectedTabUp) {
			selectedArrowTv.setText(upArrStr);
		} else {
			selectedArrowTv.setText(downArrStr);
		}
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		boolean result = false;
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_SURROUNDINGS_SHOP_LIST_61001:
			if (sc.isStateSuccess()) {
				Json_61001_Surroundings_Shop_List listdata = new Json_61001_Surroundings_Shop_List(sc.getJsonStr());
				// An empty page shows a no-more-data toast and turns off loading more, leaving
				// pageNum unchanged. The empty reply still goes through refreshUI.
				if(listdata.shops.size() > 0){
					pageNum++;
				} else {
					Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
					mLv.setPullLoadEnable(false);
				}
				refreshUI(listdata);
			}
			result = true;
			break;
		default:
			result = super.handleCommand(sc);
			break;
		}
		return result;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The header and footer are stopped before the request is sent, so the loading indicator
		// ends at once rather than when the reply arrives.
		mLv.stopRefresh();
		mLv.stopLoadMore();
		mLv.setRefreshTime(Utilities.getCurrentTime(getActivity()));
		requestData();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The code treats position 0 as a row before the first shop. Example: position 1 opens
		// mList[0]; out-of-range positions do nothing.
		int i = position - 1;
		if(i>=0 && i< mList.size()){
			SurroundingHelper.gotoSurroundingShop(getActivity(), mList.get(i));
		}
	}

	private class MyAdapter extends BaseAdapter{
		private DisplayImageOptions options;

		public MyAdapter() {
			// A stub drawable shows while loading. Images are cached on disk only, not in memory,
			// and are downsampled by an integer factor.
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.lording).cacheInMemory(false)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true).build();
		}

		@Override
		public int getCount() {
			return (mList != null && mList.size() > 0) ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0; onItemClick reads mList directly
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.surroundings_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(position < mList.size()){
				holder.init(mList.get(position));
			}
			return convertView;
		}

		private class ViewHolder {
			public ImageView shopIc;
			public TextView shopNameTv;
			public TextView shopDesTv;
			public TextView shopHotTv;
			public TextView shopDistanceTv;

			ViewHolder(View view) {
				shopIc = (ImageView) view.findViewById(R.id.shop_ic);
				shopNameTv = (TextView) view.findViewById(R.id.shop_name_tv);
				shopDesTv = (TextView) view.findViewById(R.id.shop_des_tv);
				shopHotTv = (TextView) view.findViewById(R.id.shop_hot_tv);
				shopDistanceTv = (TextView) view.findViewById(R.id.shop_distance_tv);
			}

			void init(final JsonStructSurroundingShop data) {
				if(data != null){
					ImageLoader.getInstance().displayImage(data.icon, shopIc, options);
					shopNameTv.setText(data.name);
					shopDesTv.setText(data.describe);

					shopHotTv.setText(data.hot_value + "");
					// Distance is shown with an "m" suffix, and the hot value as plain text.
					shopDistanceTv.setText(data.distance + "m");
				}
			}
		}
	}

}
