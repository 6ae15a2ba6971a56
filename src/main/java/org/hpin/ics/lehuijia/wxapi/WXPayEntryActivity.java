/*
 * handleIntent in onCreate hands the incoming intent back to onResp on this same object. Only a
 * pay-type response writes its success flag into MyUser's shared map.
 */
package org.hpin.ics.lehuijia.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alravia.data.MyUser;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回来的页面: 记下支付结果就关闭, PaySelectFragment.onResume 再转到结果页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// errCode 0: 支付成功
			MyUser.getInstance().objMap.put(MyUser.TAG_IS_PAY_SUCCESS, resp.errCode == 0);
		}
		// Finishes on every response, pay or not, so the screen never lingers.
		finish();
	}
}
