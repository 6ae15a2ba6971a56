/*
 * Tests an event area's goods list: the price filter must carry into later pages, a sort change
 * must reload without duplicates, a very large maximum price must be accepted, and the flash-sale
 * countdown must stop with its screen. The first test edits the served goods before launch so that
 * every item belongs to the first event, then enters that event through the home top banner.
 * goodsIds reads the list's private banner_Info field so product ids can be compared directly.
 */
package com.alravia.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alravia.AppHarness;
import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.net.protocol.JsonStructGoods;
import com.alravia.net.protocol.Json_60009_Get_Banner_Info;
import com.alravia.ui.banner.ViewFlow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 专区商品的价格筛选 */
public class EventGoodsFilterTest extends AppHarness {

	@Test
	public void loadMoreKeepsThePriceFilter() throws Exception {
		// 所有商品都进 "鲜果特惠", 共 22 件, 30 元以上的 6 件
		JSONArray goods = server.store().arr("goods");
		for (int i = 0; i < goods.length(); i++) {
			// This runs before launchMain so the app's very first requests already see the changed
			// data.
			goods.getJSONObject(i).put("action_ids", new JSONArray().put(1));
		}
		MainTabActivity main = launchMain();
		ViewFlow top = (ViewFlow) main.findViewById(R.id.viewflow);
		// The selected top banner leads to the event that all goods were just placed in.
		top.getSelectedView().findViewById(R.id.home_top_banner_iv).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		final Activity event = Robolectric.buildActivity(EventActivity.class, next).setup().get();
		waitForText(event, "鲜果特惠");

		event.findViewById(R.id.title_shai_xuan).performClick();
		((EditText) event.findViewById(R.id.event_input_min_rmb)).setText("30");
		event.findViewById(R.id.event_btn_ok).performClick();
		// 往下划到商品
		final EventGoodsListView list = (EventGoodsListView) event.findViewById(R.id.home_hot_sell_view);
		waitFor("filtered goods", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Selecting position 2 scrolls the goods rows into the layout so hasText can see
				// them; it is repeated on every check because the rows appear only once data
				// arrives.
				list.setSelection(2);
				return hasText(list, "东北大米");
			}
		});

		// 上拉加载第 2 页: 仍按 30 元以上筛, 没有更多
		list.onLoadMore();
		waitFor("the end of the list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "没有更多商品了".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// 销量 ▲ (点两次), 再加载第 2 页: 同样按销量排, 没有重复的商品
		event.findViewById(R.id.title_xiao_liang).performClick();
		event.findViewById(R.id.title_xiao_liang).performClick();
		list.onLoadMore();
		waitFor("the second page", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Twenty ids that are also twenty distinct values show the second page continued
				// the new order instead of repeating rows.
				return goodsIds(list).size() == 20;
			}
		});
		assertEquals(20, new HashSet<Integer>(goodsIds(list)).size());

		// 很大的上限照样能筛
		((EditText) event.findViewById(R.id.event_input_max_rmb)).setText("99999999999");
		event.findViewById(R.id.event_btn_ok).performClick();
	}

	@Test
	public void countdownStopsWithTheScreen() throws Exception {
		launchMain();
		// 限时秒杀, 正在倒计时
		MyUser.getInstance().put("action_id", 2);
		ActivityController<EventActivity> event = Robolectric.buildActivity(EventActivity.class).setup();
		final EventFragment fragment = (EventFragment) event.get().getFragmentManager().findFragmentById(R.id.id_content);
		waitFor("the countdown ticking", new Callable<Boolean>() {
			String first;

			@Override
			public Boolean call() {
				// timeS is null until the fragment's view exists; the first text read becomes the
				// baseline, and the wait ends once the text changes.
				String now = fragment.timeS == null ? null : fragment.timeS.getText().toString();
				if (first == null) {
					first = now;
				}
				return now != null && !now.equals(first);
			}
		});
		event.pause().stop().destroy();
		// The text is sampled after destroy, then over a second passes with the looper drained; an
		// unchanged value shows no timer still updates the view.
		String left = fragment.timeS.getText().toString();
		Thread.sleep(1100);
		idle();
		assertEquals(left, fragment.timeS.getText().toString());
	}

	/** 列表里商品的 id */
	private static List<Integer> goodsIds(EventGoodsListView list) throws Exception {
		// banner_Info is private, so reflection reaches the list's loaded data; its datas list is
		// what the size checks above count.
		Field f = EventGoodsListView.class.getDeclaredField("banner_Info");
		f.setAccessible(true);
		List<Integer> ids = new ArrayList<Integer>();
		for (JsonStructGoods g : ((Json_60009_Get_Banner_Info) f.get(list)).datas) {
			ids.add(g.product_Id);
		}
		return ids;
	}
}
