/*
 * Shows the user's saved delivery addresses and keeps the shared MyAddress store in step with
 * server replies. Each onResume requests the address list. The one exception is when the screen
 * was opened from an order and an add or modify has just set "isAddressChanged"; then the screen
 * closes instead. handleCommand applies list, delete and set-default replies to MyAddress, then
 * initAddress redraws. A successful set-address reply finishes the activity. On pause the chosen
 * address is handed back through MyUser.objMap under "curSelectAddress". The static isFromOrder
 * flag is also read by AddressListView to decide how rows behave.
 */
package com.alravia.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alravia.data.MyAddress;
import com.alravia.data.MyUser;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructAddress;
import com.alravia.net.protocol.Json_30008_Address_List;
import com.alravia.net.protocol.Json_30010_Delete_Address;
import com.alravia.net.protocol.Json_30018_Set_Default_Address;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;

import org.hpin.ics.lehuijia.R;

public class AddressFragment extends BaseFragment implements View.OnClickListener {
	private AddressListView	listView;
	private View			noneAddress;
	/**
	 * Static so AddressListView's adapter can read it; reset to false in onCreateView and set
	 * again from objMap in onResume.
	 */
	public static boolean	isFromOrder	= false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.address_layout, null);
		registCommandHander();
		isFromOrder = false;
		initView();
		initGoBack();
		// Draws whatever MyAddress already holds; the fresh list arrives with the 30008 reply
		// requested in onResume.
		initAddress();
		return myView;
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		boolean handled = false;
		switch (sc.getCommandID()) {
			case ProtocolCMD.CMD_Set_Default_Address_30018: {
				if (sc.isStateSuccess()) {
					Json_30018_Set_Default_Address setDefaultAddressJson = new Json_30018_Set_Default_Address(sc.getJsonStr());
					// Only the address the server names becomes current, and all flags are cleared
					// first so at most one row is marked; if the id is not in the local list the
					// flags stay as they were but the view is still redrawn.
					JsonStructAddress defaultAddress = MyAddress.getInstance().getAddressByID(setDefaultAddressJson.id);
					if (defaultAddress != null) {
						MyAddress.getInstance().setAllAddressIsCur(false);
						defaultAddress.is_cur = true;
					}
					initAddress();
				}
				handled = true;
				break;
			}
			case ProtocolCMD.CMD_Address_List_30008:
				if (sc.isStateSuccess()) {
					Json_30008_Address_List json = new Json_30008_Address_List(sc.getJsonStr());
					MyAddress.getInstance().setAddressList(json);
					initAddress();
				}
				handled = true;
				break;
			case ProtocolCMD.CMD_Delete_Address_30010:{
				if (sc.isStateSuccess()) {
					Json_30010_Delete_Address json = new Json_30010_Delete_Address(sc.getJsonStr());
					// The deleted entry is removed from the local list instead of refetching; a
					// non-empty cur_id names the address to mark current afterwards.
					JsonStructAddress deletedAddress = MyAddress.getInstance().getAddressByID(json.id);
					if (deletedAddress != null) {
						MyAddress.getInstance().getAddressList().datas.remove(deletedAddress);
					}
					if(json.cur_id != null && json.cur_id.length() >0){
						JsonStructAddress curAddress = MyAddress.getInstance().getAddressByID(json.cur_id);
						if (curAddress != null) {
							MyAddress.getInstance().setAllAddressIsCur(false);
							curAddress.is_cur = true;
						}
					}
					initAddress();
				}
				handled = true;
				break;
			}
			case ProtocolCMD.CMD_Set_Address_30012:{
				if (sc.isStateSuccess()) {
					// During the order flow, picking a row ends this screen once the server
					// accepts the choice.
					getActivity().finish();
				}
				handled = true;
				break;
			}
			default:
				handled = super.handleCommand(sc);
				break;
		}
		return handled;
	}
	@Override
	public void onPause() {
		super.onPause();
		// With exactly one address, that one is reported even if never tapped; with more, only the
		// list's curAddress is reported, and nothing is written when it is null or the list is
		// empty (e.g. three rows and no tap leaves the key untouched).
		if(listView.getAdapter().getCount() == 1){
			JsonStructAddress address = ((JsonStructAddress)listView.getAdapter().getItem(0));
			MyUser.getInstance().objMap.put("curSelectAddress", address);
		}else if(listView.getAdapter().getCount() != 0){
			JsonStructAddress address= listView.getCurAddress();
			if(address!=null){
				MyUser.getInstance().objMap.put("curSelectAddress", address);
			}
		}
	}
	private void initView() {
		listView = (AddressListView) myView.findViewById(R.id.address_list_view);
		noneAddress = myView.findViewById(R.id.address_none);
		View newAddress = myView.findViewById(R.id.new_address_layout);
		newAddress.setOnClickListener(this);
	}

	private void initAddress() {
		// A logged-out user sees the placeholder even if MyAddress still holds entries.
		if (!MyUser.getInstance().isLogin() || MyAddress.getInstance().getAdressCount() <= 0) {
			listView.setVisibility(View.GONE);
			noneAddress.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noneAddress.setVisibility(View.GONE);
			listView.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.new_address_layout:
				toNewAddressActivity();
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (MyUser.getInstance().objMap.containsKey("isFromOrder")) {
			// Only overwritten when the key is present; otherwise the value from onCreateView or
			// an earlier resume stays.
			isFromOrder = (Boolean) MyUser.getInstance().getObjectAndClean("isFromOrder");
		}

		// Coming from an order after a successful add or modify, the screen closes rather than
		// reloading; a false value or an absent key leads to a list request.
		if (isFromOrder && MyUser.getInstance().objMap.containsKey("isAddressChanged")) {
			boolean isAddressChanged = (Boolean) MyUser.getInstance().getObjectAndClean("isAddressChanged");
			if (isAddressChanged) {
				//关闭此界面
				getActivity().finish();
			} else {
				MyAddress.getInstance().sendReqAddressList(getActivity());
			}
		} else {
			MyAddress.getInstance().sendReqAddressList(getActivity());
		}
	}

	private void toNewAddressActivity() {
		// NewAddressFragment's constructor reads this key, so it must be set before the activity
		// starts; no "modifyAddress" is put, so the fragment gets a null address and sends an add.
		MyUser.getInstance().objMap.put("modifyAddressType", NewAddressFragment.TYPE_NEW);
		Intent intent = new Intent(getActivity(), NewAdressActivity.class);
		getActivity().startActivity(intent);
	}
}
