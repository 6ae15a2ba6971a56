/*
 * Shows the user's own hub posts in a HubPostListView. Each onResume clears the list and triggers
 * its refresh, which calls back onRefresh to request posts through HubHelper. A 51014 reply is
 * added to the list and switches between the list and an empty tip. Like and share replies update
 * the list in place and are then also passed to BaseFragment; only the 51014 reply is not.
 */
package com.alravia.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alravia.hub.HubHelper;
import com.alravia.hub.HubPostListView;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.Json_51014_My_Hub_Post_List;
import com.alravia.net.protocol.Json_60008_Hub_Share;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;

import org.hpin.ics.lehuijia.R;

/**
 * 我的帖子
 */
@SuppressLint("NewApi")
public class MyHubPostListFragement extends BaseFragment implements
		View.OnClickListener, HubPostListView.RefreshListener {

	private View mView;
	private HubPostListView postLv;
	private View noView;

	/**
	 * Clearing before refreshing keeps the new reply from being added after posts already shown.
	 * The null check covers a resume before the view exists.
	 */
	public void onResume() {
		super.onResume();
		if (postLv != null) {
			postLv.clearData();
			postLv.onRefresh();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registCommandHander();
	}
 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.my_hub_post_layout, container, false);
		initUI();
		return mView;
	}

	private void initUI() {
		if (mView != null) {

			mView.findViewById(R.id.id_go_back).setOnClickListener(this);

			noView = mView.findViewById(R.id.my_post_tip_layout);
			postLv = (HubPostListView) mView.findViewById(R.id.my_message_lv);
			postLv.setRefreshListener(this);

			initData();
		}
	}

	private void initData() {
		postLv.setData(0);
	}
 
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_go_back:
			getActivity().finish();
			break;
		}
	}

	public boolean handleCommand(ServerCommand sc) {
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_HUB_MY_51014:
			// 我的帖子
			if (sc.isStateSuccess()) {
				Json_51014_My_Hub_Post_List data = new Json_51014_My_Hub_Post_List(
						sc.getJsonStr());
				postLv.addList(data.data);

				// Visibility follows the list's count after the addition, not the size of this
				// reply alone.
				if (postLv.getCount() > 0) {
					postLv.setVisibility(View.VISIBLE);
					noView.setVisibility(View.GONE);
				} else {
					postLv.setVisibility(View.GONE);
					noView.setVisibility(View.VISIBLE);
				}
			}
			// Returns here without calling BaseFragment. The like and share cases break out and
			// still reach super.handleCommand.
			return true;
		case ProtocolCMD.CMD_HUB_ZAN_51008:
			if (sc.isStateSuccess()) {
				if (postLv != null) {
					postLv.refreshAfterZan();
				}
			}
			break;
		case ProtocolCMD.CMD_HUB_SHARE_URL_60008:
			if (sc.isStateSuccess()) {
				if (postLv != null) {
					Json_60008_Hub_Share data = new Json_60008_Hub_Share(
							sc.getJsonStr());
					postLv.refreshAfterShare(data.url);
				}
			}
			break;
		}
		return super.handleCommand(sc);
	}

	/**
	 * Called by the list view's refresh. Only timeLine and direction go into the request for the
	 * user's own posts.
	 */
	@Override
	public void onRefresh(HubPostListView refreshView, long timeLine,
			int direction, int coterieId) {
		HubHelper.requestMyHubPostList(getActivity(), timeLine, direction);
	}

}
