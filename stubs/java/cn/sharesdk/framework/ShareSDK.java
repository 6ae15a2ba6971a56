/*
 * Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK). There is no platform
 * registry to load, so init does nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context ctx) {
	}
}
