/*
 * Order flows end to end. Static helpers set up state directly on the server by dispatching
 * commands keyed by user id: a cart item and address, a placed unpaid order, and the order list by
 * status. Other helpers open the cart, submit, list and wait-receive screens from the main tab
 * activity. Tests drive those screens with clicks and dialog buttons, then poll both views and the
 * server's lists, since requests complete asynchronously. PayTest reuses placeOrder, openOrders
 * and orders, so what they leave on the server matters beyond this class.
 */
package com.alravia.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alravia.AppHarness;
import com.alravia.home.MainTabActivity;
import com.alravia.pay.PaySelectActivity;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Orders;
import server.Store;

/** 订单: 从购物车下单并在列表里找到, 详情和物流, 确认收货, 取消未付款的订单 */
public class OrderTest extends AppHarness {

	/** 邻里便利店的东北大米, 49.9 元 */
	public static final int RICE = 1012;

	/** 服务器上: 大米进购物车, 一个本小区的默认地址 */
	public static void cartAndAddress(int uid) throws Exception {
		// Both dispatches bypass the UI, so a test starts with a filled cart and a saved default
		// address.
		server.dispatch(30001, new JSONObject().put("user_id", uid).put("product_id", RICE));
		server.dispatch(30030009, new JSONObject().put("user_id", uid).put("name", "王小明").put("mobile", "13900001111")
				.put("city", "杭州市").put("area", "西湖区").put("community", "桂花苑").put("adderss", "3幢2单元501"));
	}

	/** 服务器上已下好的一张待付款订单 (不用积分), 返回订单号 */
	public static String placeOrder(int uid) throws Exception {
		cartAndAddress(uid);
		// Point 0 means no points are used, so the order keeps the full 55.9 that
		// detailAndLogistics and PayTest expect; the reply's order field is the order id.
		return server.dispatch(40013, new JSONObject().put("user_id", uid).put("point", 0)).getString("order");
	}

	/** 服务器上该状态 (1 待付款, 2 待收货, 3 历史) 的订单 */
	public static JSONArray orders(int uid, int status) throws Exception {
		// Only the first page of up to 10 orders is asked for, which is enough since each test has
		// at most one order per status.
		JSONObject req = new JSONObject().put("user_id", uid).put("status", status).put("page", 1).put("num", 10);
		return server.dispatch(40019, req).getJSONArray("data");
	}

	/** 我的 → 我的订单 */
	public static Activity openOrders(MainTabActivity main) throws Exception {
		main.findViewById(R.id.id_tab_bottom_my).performClick();
		idle();
		main.findViewById(R.id.my_order_action).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
	}

	/** 打开 "待收货" 页, 等发货的订单出现 */
	static Activity openWaitReceive(MainTabActivity main) throws Exception {
		Activity list = openOrders(main);
		// Waiting for the shop name means the wait-receive tab has loaded its delivered order.
		list.findViewById(R.id.id_order_list_tab_dsh).performClick();
		waitForText(list, "邻里便利店");
		return list;
	}

	/** 购物车 → 结算, 等确认订单页显示地址 */
	static ActivityController<SubmitOrderActivity> openSubmit(final MainTabActivity main) throws Exception {
		main.findViewById(R.id.id_tab_bottom_cart).performClick();
		waitForText(main, "东北大米");

		main.findViewById(R.id.to_pay_layout).performClick();
		// Checkout starts the submit screen only after its request completes.
		// peekNextStartedActivity polls without consuming the intent, which getNextStartedActivity
		// takes below.
		waitFor("the submit screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<SubmitOrderActivity> submitting = Robolectric.buildActivity(SubmitOrderActivity.class, intent).setup();
		// The saved address showing up means the submit screen has finished loading.
		waitForText(submitting.get(), "王小明");
		return submitting;
	}

	@Test
	public void submitOrderAndFindInList() throws Exception {
		final Store.User user = loggedInEarlier();
		cartAndAddress(user.id);
		final MainTabActivity main = launchMain();
		ActivityController<SubmitOrderActivity> submitting = openSubmit(main);
		final Activity submit = submitting.get();
		// 55.9 (含运费 6 元) 减去 1200 积分抵的 12 元
		assertEquals("43.9", ((TextView) submit.findViewById(R.id.order_price)).getText().toString());

		// 从优惠券页回来重新确认订单, 积分回到 1200; 再少用 100, 看过积分说明回来仍是 1100
		final TextView points = (TextView) submit.findViewById(R.id.point_selected_num);
		submit.findViewById(R.id.point_selected_sub).performClick();
		submit.findViewById(R.id.order_coupon_layout).performClick();
		// Pause and resume stand in for returning from the coupon screen.
		submitting.pause().resume();
		waitFor("the order confirmed again", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1200".equals(points.getText().toString());
			}
		});
		submit.findViewById(R.id.point_selected_sub).performClick();
		submit.findViewById(R.id.point_selected_arr).performClick();
		submitting.pause().resume();
		// A fixed wait instead of polling, because the expected 1100 is also the value before
		// resume, so there is no change to wait for.
		Thread.sleep(500);
		idle();
		assertEquals("1100", points.getText().toString());
		// Adding the 100 back restores 1200 points, so the order is submitted at the 43.9 asserted
		// above and on the pay screen.
		submit.findViewById(R.id.point_selected_add).performClick();

		submit.findViewById(R.id.order_submit_order).performClick();
		waitFor("the order on the server", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return orders(user.id, 1).length() == 1;
			}
		});
		// _id of the only unpaid order, which the list opened from the cart must show.
		String id = orders(user.id, 1).getJSONObject(0).getString("_id");
		waitFor("the pay screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The submit screen finishes when it hands over to the pay screen.
				return submit.isFinishing();
			}
		});
		Intent pay = shadowOf(submit).getNextStartedActivity();
		assertEquals(PaySelectActivity.class.getName(), pay.getComponent().getClassName());
		// 支付页的金额是抵扣后的实付
		Activity select = Robolectric.buildActivity(PaySelectActivity.class, pay).setup().get();
		assertEquals("43.9", ((TextView) select.findViewById(R.id.pay_price)).getText().toString());

		// 购物车里的 "查看订单"
		main.findViewById(R.id.cart_view_order).performClick();
		Activity list = Robolectric.buildActivity(OrderListActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		waitForText(list, id);
		assertTrue(hasText(list.getWindow().getDecorView(), "43.9"));
	}

	@Test
	public void realPriceIsRoundedToTheFen() throws Exception {
		Store.User user = loggedInEarlier();
		cartAndAddress(user.id);
		// 1014 is added twice and 1010 once on top of the rice, giving the totals in the comment
		// below.
		for (int id : new int[] {1014, 1014, 1010}) {
			server.dispatch(30001, new JSONObject().put("user_id", user.id).put("product_id", id));
		}
		Activity submit = openSubmit(launchMain()).get();
		// 大米和两袋面粉 89.5, 鸡蛋 39.9, 都免运费, 共 129.4 减去 12 元; 129.4 的 float 乘 1000 略小于 129400
		assertEquals("117.4", ((TextView) submit.findViewById(R.id.order_price)).getText().toString());
	}

	@Test
	public void goodsListRecreatedShowsOneList() throws Exception {
		launchMain();
		// After recreate the fragment manager must list exactly one fragment, not a restored one
		// plus a newly added one.
		Activity goods = Robolectric.buildActivity(OrderGoodsListActivity.class).setup().recreate().get();
		assertEquals(1, goods.getFragmentManager().getFragments().size());
	}

	@Test
	public void detailAndLogistics() throws Exception {
		Store.User user = loggedInEarlier();
		String id = placeOrder(user.id);
		// Delivering moves the order into status 2, the wait-receive list.
		Orders.deliver(server, id);
		// bill is read from the status 2 list and compared with the order number the detail screen
		// shows.
		String bill = orders(user.id, 2).getJSONObject(0).getString("_id");
		Activity list = openWaitReceive(launchMain());

		// findViewById returns the first matching view, so this clicks the first order row.
		list.findViewById(R.id.order_list_item_layout).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The order detail is a SubmitOrderActivity built from the row's intent.
		Activity detail = Robolectric.buildActivity(SubmitOrderActivity.class, intent).setup().get();
		// 55.9 is the full price, because placeOrder used no points.
		waitForText(detail, "55.9");
		assertEquals(bill, ((TextView) detail.findViewById(R.id.order_num_text)).getText().toString());
		waitForText(detail, "3幢2单元501");

		detail.findViewById(R.id.id_btn_view_logistics).performClick();
		final Activity from = detail;
		waitFor("the logistics screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The logistics screen starts after a request, so the test polls without consuming
				// the intent.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Activity logistics = Robolectric.buildActivity(LogisticsActivity.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		waitForText(logistics, "商家已发货");
	}

	@Test
	public void confirmReceipt() throws Exception {
		final Store.User user = loggedInEarlier();
		String id = placeOrder(user.id);
		Orders.deliver(server, id);
		Activity list = openWaitReceive(launchMain());

		list.findViewById(R.id.id_btn_receive_goods_2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_ok).performClick();
		waitFor("the bill in the history", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Confirming receipt must move the order from status 2 to status 3 on the server.
				return orders(user.id, 2).length() == 0 && orders(user.id, 3).length() == 1;
			}
		});
		waitForText(list, "已完成");
	}

	@Test
	public void cancelUnpaidOrder() throws Exception {
		final Store.User user = loggedInEarlier();
		String id = placeOrder(user.id);
		final Activity list = openOrders(launchMain());
		waitForText(list, id);

		list.findViewById(R.id.id_btn_cancel_order).performClick();
		// Cancelling asks for confirmation in a dialog; its ok button sends the cancel.
		ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_ok).performClick();
		waitFor("no unpaid order left", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return orders(user.id, 1).length() == 0;
			}
		});
		final String gone = id;
		waitFor("the row removed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The row must leave the list, not just the server.
				return !hasText(list.getWindow().getDecorView(), gone);
			}
		});
	}
}
