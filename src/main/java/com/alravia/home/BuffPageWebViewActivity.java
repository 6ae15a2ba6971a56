/*
 * Opens a given URL in a WebView with JavaScript enabled. turnToActivity puts the URL in MyUser
 * and starts the activity, and onCreate takes it back out.
 */
package com.alravia.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alravia.data.MyUser;
import com.alravia.ui.BaseActivity;

import org.hpin.ics.lehuijia.R;

/**
 * 缓冲页 (14001 返回的 url)
 */
public class BuffPageWebViewActivity extends BaseActivity {

	public static void turnToActivity(Context ctx, String url) {
		MyUser.getInstance().put(MyUser.TAG_HTML5_URL, url);
		ctx.startActivity(new Intent(ctx, BuffPageWebViewActivity.class));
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

		// The URL is removed from MyUser as it is read, so each launch needs a fresh
		// turnToActivity call.
		String url = (String) MyUser.getInstance().getObjectAndClean(MyUser.TAG_HTML5_URL);
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
