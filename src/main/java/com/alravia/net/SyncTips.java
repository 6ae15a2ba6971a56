/*
 * A loading dialog tied to one command id: MainHandler shows it when the tip is added and
 * dismisses it when the reply with that id arrives or the connection breaks. A null tips text
 * falls back to the default.
 */
package com.alravia.net;

import android.content.Context;

import com.alravia.ui.LoadingNetDialog;

public class SyncTips {

	private static final String DEFAULT_TIPS = "请稍候...";

	private Context context;

	private int cmd;

	private LoadingNetDialog dialog;

	private String tips;

	public SyncTips(Context context, int cmd, String tips) {
		this.cmd = cmd;
		this.tips = tips;
		
		if(tips == null){
			this.tips = DEFAULT_TIPS;
		}
		this.context = context;
		this.dialog = new LoadingNetDialog(context);
	}

	public boolean isThisCMD(int cmd) {
		return cmd == this.cmd;
	}

	public int getCmd() {
		return this.cmd;

	}

	public void showTips() {
		dialog.show();
	}

	public void closeTips() {
		dialog.dismiss();
	}
}
