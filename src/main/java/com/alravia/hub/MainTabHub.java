/*
 * Shows the hub tab. Each time it resumes or is shown again it sends three server requests
 * (recommended banner, the user's hubs, hot posts) and fills its views from the replies that reach
 * handleCommand. The banner reply feeds RecommendBannerAdapter inside a ViewFlow. The my-hubs
 * reply builds MyHubItem rows for joined and hot hubs. The hot-posts reply builds HubPostItem
 * rows, which later like and share replies refresh in place. requestInit counts down the
 * outstanding first replies so that an analytics event fires once per round, and the reply
 * handlers rely on the views bound in onCreateView.
 */
package com.alravia.hub;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructHub;
import com.alravia.net.protocol.Json_51002_Hub_My;
import com.alravia.net.protocol.Json_51003_S_hot_tips;
import com.alravia.net.protocol.Json_51017_Hub_Recommend;
import com.alravia.net.protocol.Json_60008_Hub_Share;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.ui.banner.ViewFlow;
import com.alravia.util.UMengHelper;

import java.util.ArrayList;
import java.util.List;

import org.hpin.ics.lehuijia.R;

@SuppressLint("NewApi")
public class MainTabHub extends BaseFragment implements View.OnClickListener {

	private LinearLayout mHubMyLayout;
	private LinearLayout mHubHotLayout;
	private ViewFlow mViewFlow;
	private RecommendBannerAdapter recommendAdapter;
	/**
	 * Command IDs of the current round of initial requests that have not been answered yet.
	 * requestIniting refills it, and handleCommand empties it one reply at a time.
	 */
	private List<Integer> requestInit = new ArrayList<Integer>();

	public MainTabHub() {
		registCommandHander();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.hub_main_layout, container, false);
		initView(myView);
		return myView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Show/hide fragment transactions do not call onResume, so the data is also reloaded here
		// when the tab becomes visible.
		if (!hidden) {
			requestIniting();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		requestIniting();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void requestIniting() {
		// Refilled before sending, so the analytics countdown restarts with every round. A late
		// reply from an earlier round also removes its ID from the new round.
		requestInit.clear();
		requestInit.add(ProtocolCMD.CMD_HUB_RECOMMEND_51017);
		requestInit.add(ProtocolCMD.CMD_HUB_MY_51002);
		requestInit.add(ProtocolCMD.CMD_Hub_Hot_Tips_51003);
		// send request
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_HUB_RECOMMEND_51017);
		cc.submit(getActivity());
		// Guests send user_id 0 for the my-hubs request.
		int uid = 0;
		if (MyUser.getInstance().isLogin()) {
			uid = MyUser.getInstance().getUid();
		}
		ClientCommand ccMy = new ClientCommand(ProtocolCMD.CMD_HUB_MY_51002);
		ccMy.put("user_id", uid);
		ccMy.put("community_id", MyUser.getInstance().getCommunityID());
		ccMy.submit(getActivity());
		sendReqHotTipsList();
	}

	/**
	 * Unlike the two requests above, this one is submitted with no activity argument and reads
	 * getUid() whether or not the user is logged in.
	 */
	private void sendReqHotTipsList() {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Hub_Hot_Tips_51003);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("community_id", MyUser.getInstance().getCommunityID());
		cc.submit();
	}

	private void initView(View view) {
		mViewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
		mViewFlow.startAutoFlowTimer();// 启动自动播放
		// setInfiniteLoop ignores its flag and returns the same adapter, so this line only
		// constructs it.
		recommendAdapter = new RecommendBannerAdapter(getActivity()).setInfiniteLoop(true);
		mViewFlow.setAdapter(recommendAdapter);
		mViewFlow.setTimeSpan(4500L);

		view.findViewById(R.id.add_hub_layout).setOnClickListener(this);

		mHubMyLayout = (LinearLayout) view.findViewById(R.id.hub_my_layout);
		mHubHotLayout = (LinearLayout) view.findViewById(R.id.hub_hot_layout);
	}

	private void initRecommendBanner(Json_51017_Hub_Recommend recommendData) {
		// A null reply keeps the previous list, but the adapter is still re-applied below.
		if (recommendData != null) {
			recommendAdapter.setList(recommendData.data);
		}
		int size = recommendAdapter.getCount();
		// The side buffer follows the item count; for example, 5 posts give a buffer of 5.
		// setSelection(0) then returns the banner to its first page.
		mViewFlow.setmSideBuffer(size);
		mViewFlow.setAdapter(recommendAdapter);
		mViewFlow.setSelection(0);
	}

	/**
	 * The tip layout is hidden first and shown again only for a logged-in user with no joined
	 * hubs, so a guest with no hubs sees neither the list nor the tip. Hot hubs are rendered in
	 * every case.
	 */
	private void initMyHub(Json_51002_Hub_My myData) {
		if (mHubMyLayout != null) {
			myView.findViewById(R.id.hub_tip_layout).setVisibility(View.GONE);
			if (myData.coterie != null && myData.coterie.size() > 0) {
				mHubMyLayout.setVisibility(View.VISIBLE);
				myView.findViewById(R.id.hub_my_title).setVisibility(View.VISIBLE);
				initCoterie(mHubMyLayout, myData.coterie);
			} else {
				mHubMyLayout.setVisibility(View.GONE);
				myView.findViewById(R.id.hub_my_title).setVisibility(View.GONE);
				if (MyUser.getInstance().isLogin()) {
					myView.findViewById(R.id.hub_tip_layout).setVisibility(View.VISIBLE);
				}
			}
		}
		initHotCoterie(myData.hotcoterie);
	}

	private void initHotCoterie(List<JsonStructHub> list) {
		LinearLayout layout = (LinearLayout) myView.findViewById(R.id.hub_top_hot_layout);
		initCoterie(layout, list);
	}

	/**
	 * A null layout or list leaves the existing rows untouched. Otherwise the rows are rebuilt
	 * from scratch, each one in the arrow (non-add) state.
	 */
	private void initCoterie(LinearLayout layout, final List<JsonStructHub> list) {
		if (layout == null || list == null)
			return;
		layout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			MyHubItem item = new MyHubItem(getActivity());
			item.setIsAdd(false);
			item.setData(list.get(i));
			layout.addView(item);
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyHubItem cell = (MyHubItem) v;
					if (cell != null) {
						JsonStructHub myHub = cell.getData();
						if (myHub != null) {
							// The whole section list is passed along with the tapped hub.
							HubHelper.gotoHubPostList(getActivity(), myHub, list);
						}
					}
				}
			});
		}
	}

	/**
	 * A null reply leaves the current rows in place. Otherwise the rows are rebuilt for every
	 * reply, one HubPostItem per post.
	 */
	private void initHotPost(Json_51003_S_hot_tips hotData) {
		if (mHubHotLayout != null && hotData != null) {
			mHubHotLayout.removeAllViews();
			for (int i = 0; i < hotData.datas.size(); i++) {
				HubPostItem item = new HubPostItem(getActivity());
				mHubHotLayout.addView(item);
				item.setData(hotData.datas.get(i));
			}
		}
	}

	/**
	 * The like reply does not pick a row here, so every hot-post row re-reads its own data.
	 */
	private void refreshHotPost() {
		if (mHubHotLayout != null) {
			for (int i = 0; i < mHubHotLayout.getChildCount(); i++) {
				HubPostItem item = (HubPostItem) mHubHotLayout.getChildAt(i);
				if (item != null) {
					item.refreshData();
				}
			}
		}
	}

	/**
	 * The same share URL is handed to every hot-post row, and each row decides what to do with it.
	 */
	private void refreshHotPostShare(String url) {
		if (mHubHotLayout != null) {
			for (int i = 0; i < mHubHotLayout.getChildCount(); i++) {
				HubPostItem item = (HubPostItem) mHubHotLayout.getChildAt(i);
				if (item != null) {
					item.refreshShare(url);
				}
			}
		}
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		// While the tab is hidden its own handling is skipped, including the requestInit
		// countdown, so replies received then do not count toward the analytics event.
		if (isHidden()) {
			return super.handleCommand(sc);
		}

		// init done
		if (requestInit.size() > 0) {
			// The cast to Integer selects remove(Object), which removes the value. Without it,
			// remove(int) would treat the ID as an index. IDs that are not in the list are
			// ignored.
			requestInit.remove((Integer) sc.getCommandID());
			if (requestInit.size() == 0) {
				// Fires when the last outstanding ID goes. For example, 51017 and 51002 leave size
				// 1, and 51003 brings it to 0. Removal happens before any success check, so failed
				// replies count too.
				UMengHelper.clickEvent(getActivity(), "UM_QZ");
			}
		}
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_HUB_ZAN_51008: {
			if (sc.isStateSuccess()) {
				refreshHotPost();
			}
			break;
		}
		case ProtocolCMD.CMD_HUB_RECOMMEND_51017: {
			Json_51017_Hub_Recommend data = new Json_51017_Hub_Recommend(sc.getJsonStr());
			if (data.isStateSuccess()) {
				initRecommendBanner(data);
			}
			break;
		}
		case ProtocolCMD.CMD_HUB_MY_51002: {
			Json_51002_Hub_My mydata = new Json_51002_Hub_My(sc.getJsonStr());
			if (mydata.isStateSuccess()) {
				initMyHub(mydata);
			}
			break;
		}
		// Unlike the other cases, this reply is parsed and rendered without checking its success
		// state.
		case ProtocolCMD.CMD_Hub_Hot_Tips_51003: {
			Json_51003_S_hot_tips hotData = new Json_51003_S_hot_tips(sc.getJsonStr());
			initHotPost(hotData);
			break;
		}
		case ProtocolCMD.CMD_HUB_SHARE_URL_60008: {
			if (sc.isStateSuccess()) {
				Json_60008_Hub_Share sdata = new Json_60008_Hub_Share(sc.getJsonStr());
				refreshHotPostShare(sdata.url);
			}
			break;
		}
		}
		return super.handleCommand(sc);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_hub_layout: {
			if (HubHelper.checkLogin(getActivity())) {
				// The add mode is passed through MyUser's shared objMap under "hubType" rather
				// than as an Intent extra.
				MyUser.getInstance().objMap.put("hubType", ActivityHub.AddHub);
				getActivity().startActivity(new Intent(getActivity(), ActivityHub.class));
			}
			break;
		}
		default: {
			break;
		}
		}
	}

}
