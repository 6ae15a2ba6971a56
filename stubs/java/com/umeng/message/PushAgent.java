/*
 * Stand-in for UMeng push's PushAgent (com.umeng.message). There is no push service: enable and
 * the debug switch do nothing.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context ctx) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
	}

	public void setDebugMode(boolean debug) {
	}
}
