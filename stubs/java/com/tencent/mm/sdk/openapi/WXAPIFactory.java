/*
 * Billing stand-in for WeChat's WXAPIFactory (com.tencent.mm.sdk.openapi.WXAPIFactory). The handle
 * it makes reaches no WeChat app: sendReq answers false and no payment is made, so the order stays
 * unpaid. Only a test may call setPaidForTest(true) to have sendReq answer true (request taken);
 * the app never calls it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static boolean paidForTest = false;

	// 仅供测试
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return paidForTest;
			}
		};
	}
}
