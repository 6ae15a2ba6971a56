/*
 * Shows the shops of one kind in a ShopListView. kindID comes from saved state or from a "shopID"
 * entry left in MyUser, and initView consumes that entry. Each onResume sends command 61003 with
 * the community, the kind, page 1 and a count of Integer.MAX_VALUE. A successful reply is parsed
 * and its shops are passed to the list view. handleCommand only receives replies after
 * registCommandHander has run in onCreateView.
 */
package com.alravia.daojia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructSurroundingShop;
import com.alravia.net.protocol.Json_61003_Shop_List;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;

import java.util.ArrayList;

import org.hpin.ics.lehuijia.R;

public class ShopListFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Sent as "kind_id". It keeps its last value while the fragment lives, so a resume without a
	 * new MyUser entry asks for the same kind again.
	 */
	private int kindID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.shop_list_layout, null);
		registCommandHander();
		// The restored value is read before initView, so a new "shopID" in MyUser replaces it.
		if (savedInstanceState != null) {
			kindID = savedInstanceState.getInt("shopID");
		}
		initView();
		initGoBack();
		return myView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("shopID", kindID);
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		// 61003 always returns true; every other command id is left to BaseFragment.
		boolean result = true;
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_SHOP_LIST_61003:
			// A failed reply changes nothing, and the list keeps what it showed before.
			if (sc.isStateSuccess()) {
				Json_61003_Shop_List json = new Json_61003_Shop_List(
						sc.getJsonStr());
				initList(json.shops);
			}
			break;
		default:
			result = super.handleCommand(sc);
			break;
		}
		return result;
	}

	private void initList(ArrayList<JsonStructSurroundingShop> shops) {
		// The inflated layout must hold a ShopListView with this id, or the cast fails.
		ShopListView list = (ShopListView) myView
				.findViewById(R.id.shop_list_layout);
		list.setData(shops);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView() {
		// Reads and consumes "shopID" from MyUser. Once it is consumed, a view created again keeps
		// the id already read.
		if (MyUser.getInstance().objMap.containsKey("shopID")) {
			kindID = (Integer) MyUser.getInstance().getObjectAndClean("shopID");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * 当Fragment被显示出来，或 隐藏时
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Asking again on every resume reloads the list each time the fragment comes back.
		sendReqShopList();

	}

	private void sendReqShopList() {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_SHOP_LIST_61003);
		cc.put("community_id", MyUser.getInstance().getCommunityID());
		cc.put("kind_id", kindID);
		cc.put("page", 1);// 默认从第1页显示
		// Together with page 1, this count asks for every shop in a single reply, so no paging
		// happens here.
		cc.put("num", Integer.MAX_VALUE);// 一页显示的最大数目
		cc.submit();

	}
}
