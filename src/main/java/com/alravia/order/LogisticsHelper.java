/*
 * Sends logistics requests and receives their replies through a single registered listener. On a
 * successful reply it parses and stores the result, then starts LogisticsActivity, whose fragment
 * reads the result via getData. Every field is static, so one request's result and context are
 * shared by the whole process until disregistCommandHander clears them.
 */
package com.alravia.order;

import android.content.Context;
import android.content.Intent;

import com.alravia.net.ClientCommand;
import com.alravia.net.CommandListener;
import com.alravia.net.MainHandler;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.Json_40010_Logistics;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.util.Utilities;

public class LogisticsHelper implements CommandListener {
	private static LogisticsHelper helper;
	private static Json_40010_Logistics data;
	private static Context ctx;
	/**
	 * Number of requests sent and not yet answered; it is incremented per request and decremented
	 * per reply.
	 */
	private static int count = 0;

	public static void requestLogistics(Context ctx, String orderId) {
		if (!Utilities.isEmpty(orderId)){
			LogisticsHelper.ctx = ctx;
			count++;
			ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_ORDER_LOGISTICS_40010);
			cc.put("bill_id", orderId);
			cc.submit(ctx);
		}
	}
	public static void registCommandHander() {
		// Registers at most one listener; repeated calls while one is registered do nothing.
		if(helper == null){
			helper = new LogisticsHelper();
			MainHandler.getInstance().registHandler(helper);
		}
			
	}
	/**
	 * Clears the stored result and context along with the listener, so getData returns null
	 * afterwards.
	 */
	public static void disregistCommandHander() {
		MainHandler.getInstance().disregist(helper);
		helper = null;
		data = null;
		ctx = null;
	}
	public static Json_40010_Logistics getData() {
		return data;
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		boolean handled = true;
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_ORDER_LOGISTICS_40010:
			count--;
			if (sc.isStateSuccess()) {
				data = new Json_40010_Logistics(sc.getJsonStr());
				// The result is stored before the activity starts, because the fragment reads it
				// while building its view.
				ctx.startActivity(new Intent(ctx, LogisticsActivity.class));
			} else {
				// A failed reply unregisters only when no other request is still outstanding; e.g.
				// with two sent, the first failure leaves count at 1 and keeps listening.
				if(count<=0)
					disregistCommandHander();
			}
			break;
		default:
			handled = false;
		}
		return handled;
	}

	@Override
	public void connectionBroken() {
		
	}

	@Override
	public void connectionTimeout() {
		
	}

}
