/*
 * Shows the post list of one hub and lets the user switch hubs, open the send screen or go back.
 * The selected hub and the hub list are read from MyUser's shared object map when the view is
 * created. Server answers arrive in handleCommand and are passed on to HubPostListView, while that
 * view asks for pages through onRefresh, which forwards to HubHelper. Command handlers are
 * registered in onCreate, before any request is made.
 */
package com.alravia.hub;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructHub;
import com.alravia.net.protocol.Json_51004_Hub_Post_List;
import com.alravia.net.protocol.Json_60008_Hub_Share;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;

import java.util.List;

import org.hpin.ics.lehuijia.R;

@SuppressLint("NewApi")
public class HubPostListFragement extends BaseFragment implements
		View.OnClickListener, HubPostListView.RefreshListener {

	private View mView;
	private JsonStructHub nowHub;
	private List<JsonStructHub> hubList;

	private HubPostListView postLv;
	private TextView nameTv;
	
	/**
	 * -1 until the hub dialog is first opened; after that it is the index in hubList.
	 */
	private int nowSelectedidx = -1;

	@Override
	public void onResume() {
		super.onResume();
		// postLv is null until onCreateView. getObjectAndClean reads and removes the flag, so one
		// successful send causes exactly one clear-and-reload, while refreshData runs on every
		// resume.
		if (postLv != null) {
			Boolean isSendHubSuccessed = (Boolean) MyUser.getInstance()
					.getObjectAndClean("HubSendSuccessed");
			if (isSendHubSuccessed != null && isSendHubSuccessed) {
				postLv.clearData();
				postLv.onRefresh();
			}
			postLv.refreshData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registCommandHander();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		nowHub = (JsonStructHub) MyUser.getInstance().objMap.get(
				"myHubSelected");
		hubList = (List<JsonStructHub>) MyUser.getInstance().objMap
				.get("myHubList");
		// The list key is cleared so the list is taken only once; the selected-hub key is left in
		// place.
		MyUser.getInstance().objMap.put("myHubList", null);

		mView = inflater.inflate(R.layout.hub_post_list_layout, container,
				false);
		initUI();
		return mView;
	}

	/***
	 * 初始化列表
	 */
	private void initUI() {
		if (mView != null) {
			mView.findViewById(R.id.id_go_back).setOnClickListener(this);
			mView.findViewById(R.id.hub_name_layout).setOnClickListener(this);
			mView.findViewById(R.id.hub_post_edit_iv).setOnClickListener(this);
			nameTv = (TextView) mView.findViewById(R.id.hub_name_tv);
			postLv = (HubPostListView) mView.findViewById(R.id.hub_post_lv);
			postLv.setRefreshListener(this);
			// Only binds the hub id and name. No request is sent here because postLv.onRefresh
			// follows.
			initData(false);
			// 请求刷新
			postLv.onRefresh();
		}
	}

	private void initData(boolean requestData) {
		if (nowHub != null) {
			postLv.setData(nowHub._id);
			nameTv.setText(nowHub.name);
			if (requestData) {
				// Sent only when the hub is switched, using timeline -1L and the view's
				// TopDirection.
				HubHelper.requestHubPostList(getActivity(), nowHub._id, -1L, postLv.TopDirection);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_go_back:
			getActivity().finish();
			break;

		case R.id.hub_name_layout:
			showSelectHubDialog();
			break;
		case R.id.hub_post_edit_iv:
			HubHelper.gotoSendHubPost(getActivity(), nowHub._id);
			break;
		default:
			break;
		}
	}

	private void showSelectHubDialog() {
		if (hubList != null && hubList.size() > 0) {
			String[] items = new String[hubList.size()];
			int i;
			for (i = 0; i < hubList.size(); i++) {
				items[i] = hubList.get(i).name;
			}
			// Found only on the first opening: the index whose _id matches nowHub, else 0. For
			// example, ids [5, 8, 12] with nowHub 8 give 1.
			if (nowSelectedidx == -1) {
				nowSelectedidx = 0;
				if (nowHub != null && hubList != null && hubList.size() > 0) {
					JsonStructHub h;
					for (i = 0; i < hubList.size(); i++) {
						h = hubList.get(i);
						if (h._id == nowHub._id) {
							nowSelectedidx = i;
							break;
						}
					}
				}
			}
			new AlertDialog.Builder(getActivity())
					.setSingleChoiceItems(items, nowSelectedidx,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Picking the current hub only closes the dialog. Another hub
									// is remembered, bound and requested.
									if (which < hubList.size()) {
										JsonStructHub selectHub = hubList.get(which);
										if (selectHub._id != nowHub._id) {
											nowSelectedidx = which;
											nowHub = selectHub;
											initData(true);
										}
										dialog.dismiss();
									}

								}
							}).setNegativeButton(R.string.cancel, null).show();

		}
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		// A post-list answer returns true without calling super. Like and share answers break to
		// super, and a failed state changes nothing in the list.
		Json_51004_Hub_Post_List data;
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_HUB_POST_LIST_51004:
			if (sc.isStateSuccess()) {
				data = new Json_51004_Hub_Post_List(sc.getJsonStr());
				postLv.addList(data.data);
			}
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
					Json_60008_Hub_Share sdata = new Json_60008_Hub_Share(sc.getJsonStr());
					postLv.refreshAfterShare(sdata.url);
				}
			}
			break;
		}
		return super.handleCommand(sc);
	}

	/**
	 * Forwards the view's paging request (hub id, timeline, direction) to HubHelper unchanged.
	 */
	@Override
	public void onRefresh(HubPostListView view, long timeLine, int direction,
			int coterieId) {
		HubHelper.requestHubPostList(getActivity(), coterieId, timeLine,
				direction);
	}

}
