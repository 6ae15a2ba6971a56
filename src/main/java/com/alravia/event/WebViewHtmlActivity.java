/*
 * Shows an info page in a WebView. turnToActivity stores the id in MyUser and starts the activity.
 * onCreate takes the id back, registers for replies and sends the command given by getCommandID. A
 * successful reply sets the title and passes its content to show. Subclasses change only
 * getCommandID and show.
 */
package com.alravia.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.Json_60010_60011_Get_Web_Url;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseActivity;

import org.hpin.ics.lehuijia.R;

/**
 * 资讯页: 60010 返回 Base64 的 HTML 内容
 */
public class WebViewHtmlActivity extends BaseActivity {

	private WebView webView;

	/**
	 * The id travels through MyUser rather than the Intent, so every launch must go through this
	 * method.
	 */
	public static void turnToActivity(Context ctx, int id) {
		MyUser.getInstance().put(MyUser.TAG_ACTION_ID, id);
		ctx.startActivity(new Intent(ctx, WebViewHtmlActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_layout);

		findViewById(R.id.cart_head_go_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());

		registCommandHander();
		ClientCommand cc = new ClientCommand(getCommandID());
		// The id is removed from MyUser as it is read and cast to Integer, so it must have been
		// stored by turnToActivity.
		cc.put("id", (Integer) MyUser.getInstance().getObjectAndClean(MyUser.TAG_ACTION_ID));
		cc.submit(this);
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		// Comparing against getCommandID() lets a subclass receive its own reply id.
		if (sc.getCommandID() == getCommandID()) {
			if (sc.isStateSuccess()) {
				Json_60010_60011_Get_Web_Url data = new Json_60010_60011_Get_Web_Url(sc.getJsonStr());
				((TextView) findViewById(R.id.screens_head_title)).setText(data.title);
				show(webView, data.urlHtml);
			}
			return true;
		}
		return super.handleCommand(sc);
	}

	protected int getCommandID() {
		return ProtocolCMD.CMD_GET_HTML_WEB_INFO_60010;
	}

	protected void show(WebView webView, String content) {
		// With a null base URL, the content is loaded as an HTML string rather than fetched as a
		// page.
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}
}
