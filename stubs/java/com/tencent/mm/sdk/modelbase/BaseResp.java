/*
 * Stand-in for WeChat's response base (com.tencent.mm.sdk.modelbase.BaseResp): what WeChat hands
 * back to the app, its kind (ConstantsAPI) and its error code (0: done).
 */
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's BaseResp is abstract; here it is concrete.
 */
public class BaseResp {
	public int errCode;
	private int type;

	public BaseResp(int type, int errCode) {
		this.type = type;
		this.errCode = errCode;
	}

	public int getType() {
		return type;
	}
}
