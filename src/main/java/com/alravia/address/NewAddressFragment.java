/*
 * Form for adding or editing a delivery address, or, in set-default mode, for confirming an
 * existing address with its fields disabled. The mode comes from "modifyAddressType" in
 * MyUser.objMap and the address from the constructor; a null address sends an add (30009),
 * otherwise a modify (30011) with the id. City, area and community start from the user's current
 * place, are replaced by the edited address, and are replaced again by a "selectCityInfo" array
 * read in onResume. Saving checks the fields before anything is sent; a successful add or modify
 * reply sets "isAddressChanged" and closes the activity.
 */
package com.alravia.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.community.MainTabCommunity;
import com.alravia.data.MyAddressCityData;
import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructAddress;
import com.alravia.net.protocol.Json_50005_Req_Community_List;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.Utilities;

import org.hpin.ics.lehuijia.R;

public class NewAddressFragment extends BaseFragment implements View.OnClickListener {
	private EditText				receivePepoleEt;
	private EditText				mobileEt;
	private EditText				addressInfoEt;
	private TextView	atPlaceText;
	private JsonStructAddress address;
	/**
	 * One of the TYPE_ constants below; chooses title, enabled fields and which request
	 * saveOnClick sends.
	 */
	private int type;
	public final static int TYPE_NEW = 0;
	public final static int TYPE_MODIFY = 1;
	public final static int TYPE_SET_DEFAULT = 2;

	private String			curCity;
	private String			curArea;
	private String			curCommunity;
	public NewAddressFragment(JsonStructAddress address){
		super();
		this.address = address;
		// The key must be set before construction, since unboxing a missing value throws
		// NullPointerException.
		type = (Integer) MyUser.getInstance().objMap.get("modifyAddressType");
		// kept over a recreated activity, which cannot build it again without its address
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.address_new, null);
		registCommandHander();
		// The community list is requested as the form opens; handleCommand stores the reply in
		// MyAddressCityData.
		MyAddressCityData.getInstance().sendReqCommunityList();
		initView();
		initGoBack();
		return myView;
	}

	private void initView() {
		View atPlaceLayout = myView.findViewById(R.id.address_at_place_layout);
		atPlaceLayout.setOnClickListener(this);
		receivePepoleEt = (EditText) myView.findViewById(R.id.address_receive_et);
		mobileEt = (EditText) myView.findViewById(R.id.address_mobile_et);
		addressInfoEt = (EditText) myView.findViewById(R.id.address_address_info_et);
		atPlaceText = (TextView) myView.findViewById(R.id.address_at_place);
		View saveView = myView.findViewById(R.id.btn_click_layout);
		saveView.setOnClickListener(this);
		View saveText = myView.findViewById(R.id.address_save);
		saveText.setOnClickListener(this);
		// Defaults to the user's current place only when a city name exists; an edited address
		// overrides it below.
		if(!Utilities.isEmpty(MyUser.getInstance().getCityName())){
			curArea = MyUser.getInstance().getAreaName();
			curCity = MyUser.getInstance().getCityName();
			curCommunity = MyUser.getInstance().getCommunityName();
			String place = MyUser.getInstance().getCityName()+MyUser.getInstance().getAreaName()+MyUser.getInstance().getCommunityName();
			atPlaceText.setText(place);
		}
		TextView title = (TextView) myView.findViewById(R.id.address_new_title);
		if(address != null){
			receivePepoleEt.setText(address.name);
			// Puts the cursor after the name; the null check keeps length() from being called on
			// null.
			if (address.name != null) {
				receivePepoleEt.setSelection(address.name.length());
			}
			mobileEt.setText(address.mobile);
			addressInfoEt.setText(address.adderss);
			atPlaceText.setText(address.city+address.area +address.community);
			curCity = address.city;
			curArea = address.area;
			curCommunity = address.community;
			if(type == TYPE_MODIFY){
				title.setText(R.string.modify_address);
			}else if(type == TYPE_SET_DEFAULT){
				title.setText(R.string.default_receive_address);
				TextView btnText = (TextView) myView.findViewById(R.id.new_address_btn_text);
				btnText.setText(R.string.complete);
				((TextView)saveText).setText(R.string.complete);
				receivePepoleEt.setEnabled(false);
				mobileEt.setEnabled(false);
				addressInfoEt.setEnabled(false);
				atPlaceLayout.setEnabled(false);
			}
		}
	}

	/**
	 * An invalid mobile number shows a toast and sends nothing; the field key "adderss" is sent
	 * with that spelling.
	 */
	public void sendAddAddress(String name, String mobile, String city, String area, String addressInfo, String community) {
		if (!Utilities.isMobile(mobile)) {
			Utilities.showToastShort(getActivity(), "请输入正确的手机号！");
			return;
		}
		int cmdID = 0;
		if(address == null){
			cmdID = ProtocolCMD.CMD_Add_Address_30009;
		}else{
			cmdID = ProtocolCMD.CMD_Modify_Address_30011;
		}
		ClientCommand cc = new ClientCommand(cmdID);
		if(address != null){
			cc.put("id", address.id);
		}
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("name", name);
		cc.put("mobile", mobile);
		cc.put("city", city);
		cc.put("area", area);
		cc.put("adderss", addressInfo);
		cc.put("community", community);
		cc.submit(getActivity());
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		boolean handled = false;
		switch (sc.getCommandID()) {
			// After storing the list, execution falls through into default, so BaseFragment also
			// receives this reply and its result is returned.
			case ProtocolCMD.CMD_REQ_ALL_COMMNITY_LIST_50005: {
				Json_50005_Req_Community_List json = new Json_50005_Req_Community_List(sc.getJsonStr());
				MyAddressCityData.getInstance().setCommunityListData(json);
			}
			default:
				handled = super.handleCommand(sc);
				break;
			case ProtocolCMD.CMD_Add_Address_30009:
			case ProtocolCMD.CMD_Modify_Address_30011:
				// Set-default replies (30018) are not matched here and go to BaseFragment.
				if (sc.isStateSuccess()) {
					//发送收货地址改变通知
					MyUser.getInstance().objMap.put("isAddressChanged", true);
					getActivity().finish();
				}
				handled = true;
				break;
		}
		return handled;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Index 0 is city, 1 area, 2 community, e.g. {"X","Y","Z"} shows "XYZ"; the key is nulled
		// afterwards so the array is applied only once.
		String[] cityInfo = (String[]) MyUser.getInstance().objMap.get("selectCityInfo");
		if(cityInfo != null){
			curCity = cityInfo[0];
			curArea = cityInfo[1];
			curCommunity = cityInfo[2];
			atPlaceText.setText(curCity+curArea+curCommunity);
		}
		MyUser.getInstance().objMap.put("selectCityInfo", null);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.address_save:
			case R.id.btn_click_layout: {
				saveOnClick();
				break;
			}
			case R.id.address_at_place_layout:
				// Set before opening SelectCityActivity; the chosen place comes back through
				// "selectCityInfo" in onResume.
				MyUser.getInstance().put("isFromAddress2SelectCity", 1);
				Intent intent = new Intent(getActivity(), SelectCityActivity.class);
				getActivity().startActivity(intent);
				break;
		}
	}

	private void saveOnClick() {
		MainTabCommunity.closeInputMethod(receivePepoleEt);
		MainTabCommunity.closeInputMethod(addressInfoEt);
		MainTabCommunity.closeInputMethod(mobileEt);
		String name = receivePepoleEt.getText().toString();
		String mobile = mobileEt.getText().toString();
		String addressInfo = addressInfoEt.getText().toString();
		// Checks run in this order and only the first failure is shown, e.g. empty name and mobile
		// show just the name tip.
		if (Utilities.isEmpty(name)) {
			Toast.makeText(getActivity(), R.string.set_address_no_person_tip, Toast.LENGTH_SHORT).show();
		} else if (Utilities.isEmpty(mobile)) {
			Toast.makeText(getActivity(), R.string.set_address_no_mobile_tip, Toast.LENGTH_SHORT).show();
		} else if (Utilities.isEmpty(addressInfo)) {
			Toast.makeText(getActivity(), R.string.set_address_no_address_tip, Toast.LENGTH_SHORT).show();
		} else if (Utilities.isEmpty(curCity) || Utilities.isEmpty(curArea) || Utilities.isEmpty(curCommunity)) {
			Toast.makeText(getActivity(), R.string.set_address_no_area_tip, Toast.LENGTH_SHORT).show();
		} else {
			// Set-default mode still requires every field, but sends only the address id.
			if(type == TYPE_SET_DEFAULT){
				sendSetDefaultAdress();
				
			}else{
				sendAddAddress(name, mobile, curCity, curArea, addressInfo, curCommunity);
			}
		}
	}
	/**
	 * Reads address.id, so set-default mode relies on a non-null address having been passed to the
	 * constructor.
	 */
	private void sendSetDefaultAdress(){
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Set_Default_Address_30018);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("id", address.id);
		cc.submit(getActivity());
	}

}
