/*
 * Stand-in for UMeng update's UmengUpdateAgent (com.umeng.update). The check always finds no
 * update and tells the listener so.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	// 无更新
	public static final int STATUS_NO = 1;

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(Context ctx) {
		// Synchronous here; UMeng's update check answers asynchronously.
		if (listener != null) {
			listener.onUpdateReturned(STATUS_NO, null);
		}
	}
}
