/*
 * Shows the goods detail page in a WebView with JavaScript enabled. The URL is taken out of
 * MyUser, where the previous screen must have put it.
 */
package com.alravia.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.ui.BaseActivity;

import org.hpin.ics.lehuijia.R;

/**
 * 商品详情(图文), 地址由 GoodsInfoActivity 放在 "goodsWebUrl"
 */
public class GoodsInfoWebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_layout);

		((TextView) findViewById(R.id.screens_head_title)).setText(R.string.screens_goods_detail);
		findViewById(R.id.cart_head_go_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The value is removed from MyUser as it is read, so it must be set again before each
		// launch.
		String url = (String) MyUser.getInstance().getObjectAndClean(MyUser.TAG_GOODS_INFO_WEB_URL);
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
