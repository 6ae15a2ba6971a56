/*
 * Stand-in for UMeng push's UmengRegistrar (com.umeng.message). The device never registers with a
 * push service, so its registration id is empty, as on a device without one.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context ctx) {
		return "";
	}
}
