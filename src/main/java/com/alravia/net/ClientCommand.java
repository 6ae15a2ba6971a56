/*
 * Builds one outgoing request as a JSON object whose "E" key holds the command id, lets callers
 * add fields through the put overloads, and hands itself to the shared MainHandler on submit.
 * submit writes "user_id" and "login_type" just before sending, so values put earlier under those
 * names are replaced. getByteArray gives the wire form: the JSON text followed by one char of
 * value 1, the same byte MainHandler.receive uses to end each incoming message.
 */
package com.alravia.net;

import android.content.Context;

import com.alravia.data.MyUser;
import com.alravia.net.protocol.JsonKey;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientCommand implements JsonKey {

	/**
	 * Message terminator of value 1, appended after the JSON text so a byte stream can be split
	 * into separate messages.
	 */
	public final static char split = 1;

	private static MainHandler handler = MainHandler.getInstance();
	private int cmdId;
	private JSONObject jsonObject;

	public String datasStr = null;

	/**
	 * "E" is set first so every command carries its id even if nothing else is put; a
	 * JSONException here is only printed.
	 */
	public ClientCommand(int cmd) {
		this.cmdId = cmd;
		jsonObject = new JSONObject();
		try {
			jsonObject.put("E", cmdId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void submit() {
		submit(null, true);
	}

	public void submit(Context context) {
		submit(context, true);
	}

	/**
	 * A null context shows nothing; otherwise the loading dialog is keyed by this command's own
	 * id.
	 */
	private void setSyncTips(Context context, int cmd, String tips) {
		if (context != null) {
			SyncTips st = new SyncTips(context, this.cmdId, tips);
			handler.addSyncTips(st);
		}
	}

	/**
	 * Tips and the no-toast flag are registered before send so they exist when the reply arrives.
	 * isTips false means an error text in the reply with this id is not toasted.
	 */
	public void submit(Context context, boolean isTips) {
		if (context != null) {
			this.setSyncTips(context, this.cmdId, null);
		}
		if (!isTips) {
			handler.addUnTipsCmd(this.cmdId);
		}
		this.putUserID();
		this.putLoginTypeID();
		handler.send(this);
	}

	public void putUserID() {
		this.put("user_id", MyUser.getInstance().getUid());
	}
	
	public void putLoginTypeID() {
		this.put("login_type", 2);
	}

	/**
	 * Example: {"E":5} becomes the bytes of that text plus one byte 1; getBytes uses the platform
	 * default charset.
	 */
	public byte[] getByteArray() {
		String dataStr = jsonObject.toString();
		StringBuffer sb = new StringBuffer(dataStr);
		sb.append(split);
		return sb.toString().getBytes();
	}

	public int getCommandID() {
		return this.cmdId;
	}

	public JSONObject getJsonObject() {
		return this.jsonObject;
	}

	public String getJsonStr() {
		return jsonObject.toString();
	}

	public void put(String name, int value) {
		try {
			jsonObject.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void put(String name, boolean value) {
		try {
			jsonObject.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void put(String name, double value) {
		try {
			jsonObject.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void put(String name, long value) {
		try {
			jsonObject.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void put(String name, Object value) {
		try {
			jsonObject.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike put, a null name or value makes this a no-op.
	 */
	public void putOpt(String name, Object value) {
		try {
			jsonObject.putOpt(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
