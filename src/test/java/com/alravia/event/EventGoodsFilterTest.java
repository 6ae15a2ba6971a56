package com.alravia.event;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alravia.AppHarness;
import com.alravia.home.MainTabActivity;
import com.alravia.ui.banner.ViewFlow;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 专区商品的价格筛选 */
public class EventGoodsFilterTest extends AppHarness {

	@Test
	public void loadMoreKeepsThePriceFilter() throws Exception {
		// 所有商品都进 "鲜果特惠", 共 22 件, 30 元以上的 6 件
		JSONArray goods = server.store().arr("goods");
		for (int i = 0; i < goods.length(); i++) {
			goods.getJSONObject(i).put("action_ids", new JSONArray().put(1));
		}
		MainTabActivity main = launchMain();
		ViewFlow top = (ViewFlow) main.findViewById(R.id.viewflow);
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
	}
}
