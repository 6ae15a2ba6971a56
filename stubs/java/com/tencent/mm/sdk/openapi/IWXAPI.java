/*
 * Stand-in for WeChat's API handle (com.tencent.mm.sdk.openapi.IWXAPI).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	public boolean registerApp(String appId);

	/**
	 * Only a PayReq here; WeChat's sendReq takes any BaseReq.
	 */
	public boolean sendReq(PayReq req);

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
