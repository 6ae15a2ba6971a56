/*
 * Reaches the two web info screens through the shop list, where one shop's info loads as inline
 * HTML and the other's as an address. Each test checks the activity type, the visible title and
 * what the WebView was given.
 */
package com.alravia.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alravia.AppHarness;
import com.alravia.daojia.ShopListTest;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;

/** 资讯页: 商店列表里的商店以网页打开 (HTML 与 url 两种) */
public class WebInfoTest extends AppHarness {

	@Test
	public void htmlInfo() throws Exception {
		loggedInEarlier();
		Activity web = ShopListTest.clickShop(ShopListTest.openShopList(), "洁净洗衣");
		assertEquals(WebViewHtmlActivity.class, web.getClass());
		waitForText(web, "洗衣服务说明");
		WebView view = (WebView) web.findViewById(R.id.web_view);
		// The shadow records the last loadDataWithBaseURL call, so the HTML body can be checked
		// even though Robolectric renders nothing.
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("每周二、五上门取送"));
	}

	@Test
	public void urlInfo() throws Exception {
		loggedInEarlier();
		Activity web = ShopListTest.clickShop(ShopListTest.openShopList(), "安心保洁");
		assertEquals(WebViewUrlActivity.class, web.getClass());
		waitForText(web, "保洁预约");
		WebView view = (WebView) web.findViewById(R.id.web_view);
		// getLastLoadedUrl reports the address that was passed to loadUrl.
		assertEquals("http://127.0.0.1/share/clean", shadowOf(view).getLastLoadedUrl());
	}
}
