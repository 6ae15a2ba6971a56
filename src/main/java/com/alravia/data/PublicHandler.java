/*
 * Handles upload-authorization replies: the first getInstance call registers this object with
 * MainHandler, requestUploadAuthor sends a request keyed by a string, and the 51019 reply stores
 * the returned authorization in MyUser under that string before waking a thread waiting on
 * OSSHelper.tokenGenerator.
 */
package com.alravia.data;

import com.alravia.net.ClientCommand;
import com.alravia.net.CommandListener;
import com.alravia.net.MainHandler;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.Json_51018_Upload_Author;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.util.OSSHelper;

/**
 * 公共消息处理
 * 
 */
public class PublicHandler implements CommandListener {
	private static PublicHandler instance = null;

	/**
	 * Registration happens only here, so replies can reach this handler only after getInstance has
	 * been called once.
	 */
	private PublicHandler() {
		MainHandler.getInstance().registHandler(this);
	}

	public static PublicHandler getInstance() {
		if (null == instance) {
			instance = new PublicHandler();
		}
		return instance;
	}

	/**
	 * Returns false for any other command ID, telling the caller it was not handled here. notify
	 * runs even when the reply failed, so the waiting thread wakes, and getOssTokenAndClean then
	 * gives it null. notify must be called while holding that object's monitor, which is why the
	 * synchronized block is needed.
	 */
	@Override
	public boolean handleCommand(ServerCommand sc) {
		boolean ret = true;
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_Upload_Author_51019:
			Json_51018_Upload_Author data = new Json_51018_Upload_Author(sc
					.getJsonStr());

			if (data.isStateSuccess()) {
				MyUser.getInstance().setOssToken(data.str,
						data.Authorization);
			}
			if (OSSHelper.tokenGenerator != null) {
				synchronized (OSSHelper.tokenGenerator) {
					OSSHelper.tokenGenerator.notify();
				}
			}
			break;
		default:
			ret = false;
		}
		return ret;
	}

	@Override
	public void connectionBroken() {
	}

	@Override
	public void connectionTimeout() {
	}

	/**
	 * content is the key the waiting side later passes to MyUser.getOssTokenAndClean.
	 */
	public void requestUploadAuthor(String content) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Upload_Author_51019);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("token", MyUser.getInstance().getToken());
		cc.put("str", content);
		cc.submit();
	}
}
