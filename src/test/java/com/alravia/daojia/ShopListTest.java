/*
 * Opens the shop list for one kind of shop from a discover banner and checks which shops appear,
 * what a tapped shop opens, and that the list survives both view and activity recreation.
 * openShopList and clickShop are public so other tests can reuse this path to reach screens opened
 * from shops.
 */
package com.alravia.daojia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alravia.AppHarness;
import com.alravia.event.signup.EventSignUpTest;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** 某类的商店 (发现页的 "家政服务") 和到家页 */
public class ShopListTest extends AppHarness {

	/** 发现页进 "家政服务", 等它列出商店 */
	public static Activity openShopList() throws Exception {
		Activity shops = EventSignUpTest.openDiscoverBanner(launchMain(), 0, "家政服务");
		assertEquals(ShopListActivity.class, shops.getClass());
		waitForText(shops, "洁净洗衣");
		return shops;
	}

	/** 点列表里的商店, 打开它启动的页面 */
	public static Activity clickShop(Activity shops, String name) {
		View row = EventSignUpTest.findText(shops.getWindow().getDecorView(), name);
		// findText returns the text view itself; climbing up until the parent is the ShopListView
		// reaches the row that owns the click listener.
		while (!(row.getParent() instanceof ShopListView)) {
			row = (View) row.getParent();
		}
		row.performClick();
		Intent next = shadowOf(shops).getNextStartedActivity();
		try {
			// The started class is resolved by name because different shops open different
			// screens, such as the two web info screens or the home-delivery page.
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			// Wrapping the exception as an AssertionError spares callers a checked exception and
			// fails the test plainly.
			throw new AssertionError(e);
		}
	}

	@Test
	public void shopsOfAKind() throws Exception {
		loggedInEarlier();
		Activity shops = openShopList();
		waitForText(shops, "安心保洁");
		waitForText(shops, "老张家电维修");
		// 别的类的商店不在
		assertEquals(false, hasText(shops.getWindow().getDecorView(), "巷口面馆"));
	}

	@Test
	public void daoJiaPage() throws Exception {
		loggedInEarlier();
		Activity daojia = clickShop(openShopList(), "老张家电维修");
		assertEquals(DaoJiaActivity.class, daojia.getClass());
		waitForText(daojia, "纯牛奶");
		waitForText(daojia, "红富士苹果");
	}

	@Test
	public void shopsAgainAfterViewRecreated() throws Exception {
		loggedInEarlier();
		Activity shops = openShopList();
		// 视图再建一次 (如从返回栈回来): 还是同一类的商店
		Fragment list = shops.getFragmentManager().findFragmentById(R.id.id_content);
		// Detaching and then attaching rebuilds the fragment's view while keeping the same
		// fragment instance.
		shops.getFragmentManager().beginTransaction().detach(list).commitNow();
		shops.getFragmentManager().beginTransaction().attach(list).commitNow();
		waitForText(shops, "洁净洗衣");
		// 转屏重建: 只有一个列表, 还是同一类的商店
		ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(shops), "controller");
		controller.recreate();
		shops = (Activity) controller.get();
		waitForText(shops, "洁净洗衣");
		// A single child in id_content means recreation restored the fragment rather than adding a
		// second list.
		assertEquals(1, ((ViewGroup) shops.findViewById(R.id.id_content)).getChildCount());
	}
}
