/*
 * Follows the same page flow as WebViewHtmlActivity, but requests 60011 and loads the returned
 * content as a URL. It starts through its own turnToActivity, which uses the same MyUser id
 * hand-off.
 */
package com.alravia.event;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.alravia.data.MyUser;
import com.alravia.net.protocol.ProtocolCMD;

/**
 * 资讯页: 60011 返回要打开的 url
 */
public class WebViewUrlActivity extends WebViewHtmlActivity {

	public static void turnToActivity(Context ctx, int id) {
		MyUser.getInstance().put(MyUser.TAG_ACTION_ID, id);
		ctx.startActivity(new Intent(ctx, WebViewUrlActivity.class));
	}

	@Override
	protected int getCommandID() {
		return ProtocolCMD.CMD_GET_URL_WEB_INFO_60011;
	}

	@Override
	protected void show(WebView webView, String content) {
		webView.loadUrl(content);
	}
}
