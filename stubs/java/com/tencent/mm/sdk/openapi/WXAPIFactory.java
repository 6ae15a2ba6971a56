/*
 * Billing stand-in for WeChat's WXAPIFactory (com.tencent.mm.sdk.openapi.WXAPIFactory). The handle
 * it makes reaches no WeChat app and no payment is made: sendReq plays WeChat coming back, opening
 * the app's <package>.wxapi.WXPayEntryActivity with a pay response that says not paid (error code
 * -2, the user left without paying), and handleIntent hands that response to the activity. Only a
 * test may call setPaidForTest(true) to have the response say paid (error code 0); the app never
 * calls it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static final String EXTRA_ERR_CODE = "wx_pay_err_code";
	private static boolean paidForTest = false;

	// 仅供测试
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				// The request's fields are never read, so even an empty PayReq gets a response;
				// WeChat's sendReq returns false when its argument check fails.
				Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra(EXTRA_ERR_CODE, paidForTest ? 0 : -2);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				handler.onResp(new BaseResp(ConstantsAPI.COMMAND_PAY_BY_WX, intent.getIntExtra(EXTRA_ERR_CODE, -1)));
				return true;
			}
		};
	}
}
