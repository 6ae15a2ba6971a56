/*
 * Opens the 快钱 payment page in a WebView, using the URL the caller left in MyUser. When the host
 * activity is finishing, it stores a false payment result in MyUser for the next screen to read.
 */
package com.alravia.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.ui.BaseFragment;

import org.hpin.ics.lehuijia.R;

/**
 * 快钱支付页面, 地址由 PaySelectFragment 放在 "kuaiQianUrl"
 */
public class PayKuaiQianFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.web_view_layout, null);
		((TextView) myView.findViewById(R.id.screens_head_title)).setText(R.string.screens_kuai_qian);
		initGoBack();

		// The URL is removed from MyUser as it is read.
		String url = (String) MyUser.getInstance().getObjectAndClean(MyUser.TAG_KUAI_QIAN_URL);
		WebView webView = (WebView) myView.findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		return myView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// 离开支付页时记下结果, PaySelectFragment.onResume 据此进入 PayOverActivity.
		// 这里没有支付回调, 结果为未支付
		if (getActivity().isFinishing()) {
			MyUser.getInstance().put(MyUser.TAG_IS_PAY_SUCCESS, false);
		}
	}
}
