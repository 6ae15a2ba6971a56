/*
 * Stand-in for UMeng analytics' MobclickAgent (com.umeng.analytics). Nothing is reported: the
 * calls are accepted and dropped.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onEvent(Context ctx, String eventId) {
	}

	public static void onEvent(Context ctx, String eventId, Map<String, String> map) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onKillProcess(Context ctx) {
	}

	public static void openActivityDurationTrack(boolean enable) {
	}

	public static void updateOnlineConfig(Context ctx) {
	}

	public static void setDebugMode(boolean debug) {
	}
}
