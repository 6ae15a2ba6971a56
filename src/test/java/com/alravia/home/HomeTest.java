/*
 * Checks the home tab against the test server's data. Top banners, a notice, hot-sell goods and
 * hot posts must appear, and the middle banner pages four images at a time and wraps around. A
 * banner tap stores the goods id and opens the detail screen, while cleared banner data makes a
 * tap do nothing. Recreation must leave one home fragment, and the tab timer must stop with the
 * activity. Some tests change the server store before launchMain so the first requests see the
 * change.
 */
package com.alravia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravia.AppHarness;
import com.alravia.data.MyUser;
import com.alravia.ui.banner.ViewFlow;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The home tab: banners, notices, hot posts and goods from the server. */
public class HomeTest extends AppHarness {

	@Test
	public void homeShowsBannersNoticesHotPostsAndGoods() throws Exception {
		final MainTabActivity activity = launchMain();
		final TextView notice = (TextView) activity.findViewById(R.id.notice_tv);
		waitFor("a notice", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return notice.getText().length() > 0;
			}
		});
		// The notice only has to be part of the served notices, so any of them passes.
		assertTrue(server.store().arr("notices").toString().contains(notice.getText().toString()));

		ViewFlow top = (ViewFlow) activity.findViewById(R.id.viewflow);
		// getSize counts the top banner images, and 3 is the number served.
		assertEquals(3, ((BannerImagePagerAdapter) top.getAdapter()).getSize());

		// 热销: 销量最高的红富士苹果在第一格
		final View hotSell = activity.findViewById(R.id.home_hot_sell_view);
		waitFor("hot-sell goods", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return hasText(hotSell, "红富士苹果");
			}
		});

		final ViewFlow hubHot = (ViewFlow) activity.findViewById(R.id.home_hub_hot_viewflow);
		waitFor("hot posts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getSelectedView can be null before the flow has views, so it is checked before
				// its text is searched.
				return hubHot.getSelectedView() != null && hasText(hubHot.getSelectedView(), "小区花园的月季开了");
			}
		});
	}

	@Test
	public void middleBannerPagesFourAndLoops() throws Exception {
		// 第五个中部 banner, 排到第二页
		JSONObject fifth = new JSONObject().put("pic_url", "banner_veg.png").put("type", 1).put("id", 1001)
				.put("name", "红富士苹果");
		JSONArray blocks = server.store().arr("banners");
		for (int i = 0; i < blocks.length(); i++) {
			// Only the block at location 2 feeds the middle banner; a fifth image there makes two
			// pages of four, and the second page holds just this one.
			if (blocks.getJSONObject(i).optInt("location") == 2) {
				blocks.getJSONObject(i).getJSONArray("images").put(fifth);
			}
		}
		MainTabActivity activity = launchMain();
		final ViewFlow middle = (ViewFlow) activity.findViewById(R.id.viewflow_2);
		waitFor("middle banner", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The instanceof check also covers an adapter that is still null.
				return middle.getAdapter() instanceof MiddleBannerPagerAdapter
						&& ((MiddleBannerPagerAdapter) middle.getAdapter()).getSize() == 2;
			}
		});
		// 第一页左边是第二页, 只有第五个
		ViewGroup left = (ViewGroup) middle.getChildAt(0);
		// Child 0 is the page to the left of the selected first page, which in the loop is the
		// last page.
		View item = ((ViewGroup) left.findViewById(R.id.middle_banner_item_1)).getChildAt(0);
		assertEquals(0, ((ViewGroup) left.findViewById(R.id.middle_banner_item_2)).getChildCount());
		item.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), next.getComponent().getClassName());
		// The tap stores the banner's id under goodsID in MyUser for the detail screen to read.
		assertEquals(1001, MyUser.getInstance().objMap.get("goodsID"));
	}

	@Test
	public void topBannerLeftOfFirstIsTheLast() throws Exception {
		MainTabActivity activity = launchMain();
		ViewFlow top = (ViewFlow) activity.findViewById(R.id.viewflow);
		// Position 0 is selected, so child 0 is the last banner wrapped around.
		assertEquals(0, top.getSelectedItemPosition());
		// 循环: 第一页左边是最后一个 banner (阳光玫瑰葡萄)
		top.getChildAt(0).findViewById(R.id.home_top_banner_iv).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1005, MyUser.getInstance().objMap.get("goodsID"));
	}

	@Test
	public void topBannerTapAfterItsDataIsClearedOpensNothing() throws Exception {
		MainTabActivity activity = launchMain();
		ViewFlow top = (ViewFlow) activity.findViewById(R.id.viewflow);
		((BannerImagePagerAdapter) top.getAdapter()).setData(null);
		// The intents queued during launch are cleared, so a null below can only mean the tap
		// started nothing.
		shadowOf(activity).clearNextStartedActivities();
		top.getChildAt(0).findViewById(R.id.home_top_banner_iv).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void recreatedTabsShowOneHome() throws Exception {
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().recreate().get();
		idle();
		// A single child in id_content shows the home fragment was restored, not added again.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.id_content)).getChildCount());
	}

	@Test
	public void tabsTimerTicksNoMoreAfterDestroy() throws Exception {
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		final ViewFlow middle = (ViewFlow) controller.get().findViewById(R.id.viewflow_2);
		// 中部 banner 的数据到了会清掉计时监听, 先等它
		waitFor("middle banner", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((MiddleBannerPagerAdapter) middle.getAdapter()).getSize() > 0;
			}
		});
		// A one-element array lets the anonymous listener count ticks, since a captured local
		// cannot be reassigned.
		final int[] ticks = new int[1];
		controller.get().addTaskTimerListener(new MainTabActivity.MyTaskTimerListener() {
			@Override
			public void run() {
				ticks[0]++;
			}
		});
		waitFor("a tick", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ticks[0] > 0;
			}
		});
		controller.pause().stop().destroy();
		idle();
		// The count is read after destroy, then 1200 ms pass with the looper drained; a tick from
		// a timer still running would raise it.
		int seen = ticks[0];
		Thread.sleep(1200);
		idle();
		assertEquals(seen, ticks[0]);
	}
}
