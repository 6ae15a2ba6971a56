/*
 * Nearby shops reached from the home page's middle banner. The test goes from the list to a shop's
 * page with its goods, then to the shop's map. next builds each started SurroundingActivity from
 * the intent the previous screen queued. Finally the list screen is recreated through the
 * controller in its shadow, and it must still hold one list.
 */
package com.alravia.surronding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alravia.AppHarness;
import com.alravia.home.MainTabActivity;
import com.alravia.ui.banner.ViewFlow;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** 周边商家: 列表, 商店页, 商店地图 */
public class SurroundingTest extends AppHarness {

	/**
	 * Fails unless the started intent targets SurroundingActivity; list, shop page and map are all
	 * this one activity class.
	 */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(SurroundingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SurroundingActivity.class, intent).setup().get();
	}

	@Test
	public void nearbyShopsShopAndItsMap() throws Exception {
		loggedInEarlier();
		MainTabActivity main = launchMain();
		// 首页中部广告的第四个: "周边商家"
		final ViewFlow mid = (ViewFlow) main.findViewById(R.id.viewflow_2);
		waitFor("middle banners", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The banner page and its fourth slot fill in asynchronously, so the test polls
				// until the slot has a child to click.
				return mid.getSelectedView() != null
						&& ((ViewGroup) mid.getSelectedView().findViewById(R.id.middle_banner_item_4)).getChildCount() > 0;
			}
		});
		((ViewGroup) mid.getSelectedView().findViewById(R.id.middle_banner_item_4)).getChildAt(0).performClick();
		Activity list = next(main);
		// 按热度降序
		waitForText(list, "巷口面馆");
		waitForText(list, "洁净洗衣");

		ListView lv = (ListView) list.findViewById(R.id.surroundings_lv);
		// Position 1 is the second shop in the descending order; child 1 is the matching row view.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		Activity shop = next(list);
		waitForText(shop, "早6点营业");
		final ListView goods = (ListView) shop.findViewById(R.id.shop_item_lv);
		waitFor("the shop's goods", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// More than 3 rows, so setSelection(2) below lands on a real row.
				return goods.getAdapter().getCount() > 3;
			}
		});
		// 划过顶部的图片和地址
		goods.setSelection(2);
		waitForText(shop, "全麦吐司");
		goods.setSelection(0);
		idle();

		shop.findViewById(R.id.shop_pos_layout).performClick();
		Activity map = next(shop);
		waitForText(map, "巷口面馆");
		waitForText(map, "西湖区文三路86号");

		// 列表页重建: 只有一个列表
		ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(list), "controller");
		controller.recreate();
		list = (Activity) controller.get();
		waitForText(list, "巷口面馆");
		assertEquals(1, ((ViewGroup) list.findViewById(R.id.id_content)).getChildCount());
	}
}
