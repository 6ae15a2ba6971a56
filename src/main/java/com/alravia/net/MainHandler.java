/*
 * Sits between the socket connection and the UI: it queues outgoing ClientCommands in requests,
 * for the connection to take from the front, and turns received bytes into ServerCommands. receive
 * stores each parsed command in serverCommands and posts message 0 to an android Handler, so
 * listener callbacks and toasts run on the thread whose Looper created that Handler. Listeners are
 * tried newest first until one reports the command handled; loading dialogs keyed by command id
 * close when the matching reply arrives or the connection breaks. It is a lazily created
 * singleton.
 */
package com.alravia.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.alravia.home.MainTabActivity;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.net.socket.BaseConnection;
import com.alravia.util.Util;
import com.alravia.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import org.hpin.ics.lehuijia.R;

public class MainHandler {

	public final static byte MODE_ID = 0;

	private static MainHandler instance;

	protected static byte[] key;

	private static short appID = 1001;

	/**
	 * -1 stands for no session; a broken connection resets it to -1.
	 */
	protected static int sessionID = -1;

	private BaseConnection connection;

	/**
	 * True from start until connectionCreated or a break; send checks it so no second connect is
	 * started while one is pending.
	 */
	private boolean isCreatingConnect; // 是否正在创建连接

	/**
	 * Limits network-error toasts to one while the home tab stays shown; cleared when a break is
	 * seen off the home tab.
	 */
	private boolean isHomeShowedToast = false;

	public boolean isCreatingConnect() {
		return isCreatingConnect;
	}

	public void setCreatingConnect(boolean isCreatingConnect) {
		this.isCreatingConnect = isCreatingConnect;
	}

	public static MainHandler getInstance() {
		if (instance == null) {
			instance = new MainHandler();
		}
		return instance;
	}

	protected Vector<CommandListener> messageHandler = new Vector<CommandListener>();
	protected Vector<ClientCommand> requests = new Vector<ClientCommand>(5, 5);

	private String FLAG = MainHandler.class.getSimpleName();
	private ArrayList<ServerCommand> serverCommands = new ArrayList<ServerCommand>();

	/**
	 * Message 0 handles the oldest received command: listeners, then an error toast unless its id
	 * was submitted with isTips false, then removal. Each receive posts one message 0 per stored
	 * command, so each message consumes one entry. Message 1 means the connection broke.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ServerCommand sc = null;

				synchronized (serverCommands) {
					if (serverCommands.size() > 0) {
						sc = serverCommands.get(0);
					}

					if (sc != null) {
						notifyMessageHandler(sc);
						
						if (!isUnTipsCmd(sc.getCommandID())) {
							if (!Utilities.isEmpty(sc.getErrorInfo())) {
								//提示错误信息
								if (null != MainTabActivity.instance) {
									  Toast toast =Toast.makeText(MainTabActivity.instance.getApplicationContext(), sc.getErrorInfo(), Toast.LENGTH_SHORT);
									  toast.setGravity(Gravity.CENTER, 0, 0);
									  toast.show();
								}
							}
						}
						// Removed only after dispatch, while the lock is still held, so receive
						// waits meanwhile.
						serverCommands.remove(sc);
					}
				}
			} else if (msg.what == 1) {
				notifyConnectionBroken();
			}
			super.handleMessage(msg);
		}
	};

	private StringBuffer strBuffer = new StringBuffer();

	private ArrayList<SyncTips> syncTips = new ArrayList<SyncTips>();

	private ArrayList<Integer> unTipsCmds = new ArrayList<Integer>();

	private MainHandler() {

	}

	/**
	 * Index 0 gives the latest listener the first chance in notifyMessageHandler; an already
	 * registered listener keeps its place.
	 */
	public void registHandler(CommandListener handler) {
		if (!isRegist(handler)) {
			messageHandler.add(0, handler);
		}
	}

	private void removeSameLisstener(CommandListener tmpListener) {
		for (int i = messageHandler.size() - 1; i >= 0; i--) {
			String name = tmpListener.getClass().toString();
			CommandListener listener = messageHandler.elementAt(i);
			if (name.equals(listener.getClass().toString())) {
				messageHandler.removeElementAt(i);
			}
		}
	}

	private boolean isRegist(CommandListener listener) {
		return messageHandler.contains(listener);
	}

	public void disregist(CommandListener handler) {
		messageHandler.removeElement(handler);
	}

	/**
	 * 卸载所有监听
	 */
	public void removeAllHandler() {
		messageHandler.removeAllElements();
	}

	/**
	 * Does nothing while a live connection exists. isCreatingConnect is set before open so a send
	 * during connecting queues instead of starting another connect.
	 */
	public void start(BaseConnection tcpConnection) {
		if (!isWork()) {
			setCreatingConnect(true);
			connection = tcpConnection;
			connection.open();

			DataCountManager.getInstance().setGameStartTime(
					System.currentTimeMillis());
		}
	}

	public void closeConnection() {
		if (this.connection != null) {
			this.connection.close();
			this.connection = null;
			Log.d("", "tcpConnetion is close...");
		}
	}

	/**
	 * Can be called off the UI thread; the work runs later in handleMessage.
	 */
	public void connectionBroken() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * tcpConnection is just broken notify MessageHandle
	 */
	private void notifyConnectionBroken() {
		// Listeners are told first, then dialogs close, then the connection is closed and the
		// session reset.
		if (isCreatingConnect()) {
			setCreatingConnect(false);
		}
		synchronized (messageHandler) {
			for (int i = messageHandler.size() - 1; i >= 0; i--) {
				CommandListener itemhandler = messageHandler.elementAt(i);
				if (itemhandler == null) {
					continue;
				} else {
					itemhandler.connectionBroken();
				}
			}
		}
		closeAllSyncTips();

		if (this.connection != null) {
			sessionID = -1;
			this.connection.close();
			this.connection = null;
		}

		Log.d(FLAG, "****************   connection is broken  **************");

		// On the home tab only the first break toasts until the user leaves; elsewhere every break
		// toasts.
		if (MainTabActivity.instance != null) {
			if (MainTabActivity.instance.isHomeShow()) {
				if (!isHomeShowedToast) {
					isHomeShowedToast = true;
					Toast.makeText(MainTabActivity.instance, R.string.net_error_tip, Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				isHomeShowedToast = false;
				Toast.makeText(MainTabActivity.instance,R.string.net_error_tip, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * 连接超时
	 */
	public void connectionTimeout() {
		// Unlike a break, listeners are called directly on the caller's thread and without the
		// lock.
		for (int i = messageHandler.size() - 1; i >= 0; i--) {
			CommandListener itemhandler = messageHandler.elementAt(i);
			if (itemhandler == null) {
				continue;
			} else {
				itemhandler.connectionTimeout();
			}
		}
	}

	protected boolean isComplete(byte[] data) {
		return true;
	}

	public int getTotalDataCount() {
		return DataCountManager.getInstance().getTotalData();
	}

	public long getGameTime() {
		return DataCountManager.getInstance().getGameUseTime();
	}

	/**
	 * The list is private and only grows, so once added an id skips error toasts for all later
	 * replies; duplicates are kept.
	 */
	public void addUnTipsCmd(int cmdID) {
		this.unTipsCmds.add(cmdID);
	}

	public boolean isUnTipsCmd(int cmdID) {
		for (Integer id : unTipsCmds) {
			if (id == cmdID) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads byte by byte until byte 1 and decodes the bytes before it with the default charset. A
	 * byte of -1 ends the read with nothing parsed; end of stream throws from readByte to the
	 * caller. Returns true whenever no exception occurs.
	 */
	public boolean receive(DataInputStream dis) throws Exception {
		String jsonStr = "";
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			while (true) {
				byte curChar = dis.readByte();
				if (curChar == -1) {
					break;
				} else if (curChar == 1) {
					byte[] buff = baos.toByteArray();
					jsonStr = new String(buff);
					break;
				}
				dos.writeByte(curChar);
			}
		} catch (Exception e) {
			throw e;
		}

		// Example: the bytes of {"E":7} then 1 store a command with id 7 and post one message 0;
		// an immediate terminator stores nothing.
		if (jsonStr != null && jsonStr.length() > 0) {
			ServerCommand sc = new ServerCommand(jsonStr);
			synchronized (serverCommands) {
				serverCommands.add(sc);
			}
			handler.sendEmptyMessage(0);
			Log.d(this.getClass().getSimpleName(), "receive cmd over! cmdID:" + sc.getCommandID() + "\ncontent:" + jsonStr);
		}
		return true;
	}

	/**
	 * notify messageHandler until one handles the command, then remove the syncTips item
	 */
	private void notifyMessageHandler(ServerCommand sc) {
		// Example: if the listener at 0 unregisters itself and returns false, the list shifts, i--
		// then i++ keeps i at 0, so the next listener is not skipped.
		for (int i = 0; i < messageHandler.size(); i++) {
			CommandListener itemhandler = messageHandler.elementAt(i);
			if (itemhandler == null) {
				continue;
			} else {
				boolean handled = itemhandler.handleCommand(sc);
				if (handled)
					break;
				// A listener that unregistered itself: the next one has moved to index i.
				if (!messageHandler.contains(itemhandler))
					i--;
			}
		}

		// The tip closes whether or not any listener handled the command.
		removeSyncTips(sc.getCommandID());
	}

	/**
	 * Id 0 closes every tip. Otherwise only the first tip with that id closes; addSyncTips keeps
	 * at most one per id.
	 */
	public void removeSyncTips(int cmdID) {
		if (cmdID == 0) {
			closeAllSyncTips();
		}

		if (null != syncTips) {
			for (int i = 0; i < syncTips.size(); i++) {
				SyncTips tips = syncTips.get(i);
				if (tips.getCmd() == cmdID) {
					tips.closeTips();
					syncTips.remove(tips);
					return;
				}
			}
		}
	}

	public boolean isWork() {
		return this.connection != null && this.connection.isAlive();
	}

	/**
	 * queue the command, or start connecting when there is no live connection
	 */
	public boolean send(ClientCommand cc) {
		boolean sent = false;
		if (!isWork() && !isCreatingConnect()) {
			Util.connectServer();
		} else if (connection != null) {
			this.addRequest(cc);
			sent = true;
		}
		return sent;
	}

	public boolean checkIsSyncCmd(int cmd) {
		if (null != syncTips) {
			for (int i = 0; i < syncTips.size(); i++) {
				SyncTips tips = syncTips.get(i);
				if (tips.isThisCMD(cmd)) {
					return true;
				}
			}
		}
		return false;
	}

	public void closeAllSyncTips() {
		if (syncTips != null) {
			for (int i = 0; i < syncTips.size(); i++) {
				SyncTips tips = syncTips.get(i);
				tips.closeTips();
			}
			syncTips.clear();
		}
	}

	/**
	 * No dialog is shown without a live connection, so none appears while connecting; a tip for an
	 * id already showing is dropped unshown.
	 */
	public void addSyncTips(SyncTips tips) {
		if (tips == null)
			return;

		if (!isWork())
			return;

		if (!checkIsSyncCmd(tips.getCmd())) {
			syncTips.add(tips);
			tips.showTips();
		}
	}

	public void clearRegistHandler(CommandListener handler) {
		messageHandler.removeElement(handler);
	}

	public void connectionCreated() {
		if (this.isCreatingConnect()) {
			this.setCreatingConnect(false);
		}
	}

	public boolean isRequestEmpty() {
		return requests == null || requests.isEmpty();
	}

	public ClientCommand getClientCommand() {
		if (!isRequestEmpty()) {
			return requests.elementAt(0);
		} else {
			return null;
		}
	}

	/**
	 * Without a live connection, queued commands with the same id are dropped first so only the
	 * newest is sent after reconnecting.
	 */
	protected synchronized void addRequest(ClientCommand cc) {
		if (!this.isWork()) {
			removeSameCmd(cc);
		}
		requests.addElement(cc);
	}

	/**
	 * 判断两个命令是否视为相同：30060001协议还要求location一致
	 */
	private boolean isHaveSame60001(ClientCommand clc, ClientCommand cc) {

		if (clc.getCommandID() == ProtocolCMD.CMD_Banner_30060001) {
			int location1 = cc.getJsonObject().optInt("location");
			int location2 = clc.getJsonObject().optInt("location");

			if (location1 != location2) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Walks backwards so removing an element does not skip the next one.
	 */
	public synchronized void removeSameCmd(ClientCommand clc) {
		if (requests != null) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				ClientCommand cc = requests.elementAt(i);
				if (cc.getCommandID() == clc.getCommandID()) {
					if (!isHaveSame60001(clc, cc)) {
						continue;
					}
					requests.remove(cc);
				}
			}
		}
	}

	/**
	 * Removes the head, the command getClientCommand returns; an empty queue throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void removeLastClientCommand() {
		requests.removeElementAt(0);
	}

	public void removeClientCommand(ClientCommand cc) {
		requests.remove(cc);
	}
}
