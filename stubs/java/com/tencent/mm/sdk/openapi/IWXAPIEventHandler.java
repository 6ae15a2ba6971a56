/*
 * Stand-in for WeChat's event handler (com.tencent.mm.sdk.openapi.IWXAPIEventHandler): what the
 * app's WeChat entry activity implements to take WeChat's requests and responses.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	public void onReq(BaseReq req);

	public void onResp(BaseResp resp);
}
