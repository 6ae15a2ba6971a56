/*
 * Keeps the user's address list in one shared instance. Creating it registers with MainHandler, so
 * a successful 30008 reply replaces the cached list. sendReqAddressList sends that request for the
 * current user id. The lookups scan the cached list: by id, for the current address, or to set the
 * flag on every entry.
 */
package com.alravia.data;

import android.content.Context;

import com.alravia.net.ClientCommand;
import com.alravia.net.CommandListener;
import com.alravia.net.MainHandler;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructAddress;
import com.alravia.net.protocol.Json_30008_Address_List;
import com.alravia.net.protocol.ProtocolCMD;

public class MyAddress implements CommandListener {
	/**
	 * Created on the first getInstance call; from then on that same object is returned.
	 */
	private static MyAddress instance;

	private MyAddress() {
		MainHandler.getInstance().registHandler(this);
	}

	public static MyAddress getInstance() {
		if (instance == null) {
			instance = new MyAddress();
		}
		return instance;
	}

	private Json_30008_Address_List address_List;

	@Override
	public boolean handleCommand(ServerCommand sc) {

		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_Address_List_30008:
			if (sc.isStateSuccess()) {
				address_List = new Json_30008_Address_List(sc.getJsonStr());
			}
			break;

		}
		// Returns false for every command, including 30008.
		return false;
	}

	public void setAddressList(Json_30008_Address_List address_List) {
		this.address_List = address_List;
	}

	public Json_30008_Address_List getAddressList() {
		return address_List;
	}

	public void sendReqAddressList(Context cx) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Address_List_30008);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.submit(cx);
	}

	@Override
	public void connectionBroken() {

	}

	@Override
	public void connectionTimeout() {

	}

	/**
	 * Returns 0 when no list has been received or set yet.
	 */
	public int getAdressCount() {
		int ret = 0;
		if (address_List != null) {
			ret = address_List.datas.size();
		}
		return ret;
	}

	/**
	 * Returns the first entry whose id equals the argument, or null when none does.
	 */
	public JsonStructAddress getAddressByID(String id) {
		for (JsonStructAddress ad : address_List.datas) {
			if (ad.id.equals(id))
				return ad;
		}
		return null;

	}

	/**
	 * Changes the cached entry objects in place, so every holder of those entries sees the new
	 * flag.
	 */
	public void setAllAddressIsCur(boolean isCur) {
		for (JsonStructAddress ad : address_List.datas) {
			ad.is_cur = isCur;
		}
	}

	/**
	 * getAdressCount guards the case where no list exists. The result is the first entry with
	 * is_cur set, or null when the list is empty or no entry is current.
	 */
	public JsonStructAddress getDefaultAddress() {
		if (getAdressCount() > 0) {
			for (JsonStructAddress ad : address_List.datas) {
				if (ad.is_cur) {
					return ad;
				}
			}
		}
		return null;
	}

}
