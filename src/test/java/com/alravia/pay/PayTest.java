/*
 * Payment from the order list. openPay logs in, places an unpaid order through OrderTest, opens
 * the list from a fresh main activity and taps pay. It keeps user, id and main in fields for
 * assertUnpaidResult. Each payment option is chosen, and the result screen started from main must
 * show failure with the order number. The server must still hold exactly one unpaid order.
 */
package com.alravia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alravia.AppHarness;
import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.order.OrderTest;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.hpin.ics.lehuijia.wxapi.WXPayEntryActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.Store;

/** 支付: 支付宝和微信的替身都答未付, 结果页显示支付失败, 订单仍待付款 */
public class PayTest extends AppHarness {

	/**
	 * Set only by openPay, which each test must call before assertUnpaidResult.
	 */
	private Store.User user;
	private String id;
	private MainTabActivity main;

	/** 一张待付款订单, 从我的订单点 "付款" 打开支付页 */
	private ActivityController<PaySelectActivity> openPay() throws Exception {
		user = loggedInEarlier();
		id = OrderTest.placeOrder(user.id);
		main = launchMain();
		Activity list = OrderTest.openOrders(main);
		waitForText(list, id);
		list.findViewById(R.id.id_btn_pay_money).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(PaySelectActivity.class, intent).setup();
	}

	/** 等从首页打开的结果页: 支付失败, 订单号, 服务器上仍待付款 */
	private void assertUnpaidResult() throws Exception {
		// The result screen is started from main, not from the pay screen, so the queue of main is
		// polled.
		waitFor("the result screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		Activity over = Robolectric.buildActivity(PayOverActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		assertEquals("支付失败", ((TextView) over.findViewById(R.id.address_new_title)).getText().toString());
		assertEquals(id, ((TextView) over.findViewById(R.id.pay_over_order_num)).getText().toString());
		assertEquals(1, OrderTest.orders(user.id, 1).length());
	}

	@Test
	public void alipayLeavesOrderUnpaid() throws Exception {
		Activity select = openPay().get();
		// 55.9 is the full price because placeOrder used no points.
		assertEquals("55.9", ((TextView) select.findViewById(R.id.pay_price)).getText().toString());

		select.findViewById(R.id.pay_zhi_fu_bao_layout).performClick();
		assertUnpaidResult();
	}

	@Test
	public void weixinReturnsUnpaid() throws Exception {
		// The controller is kept so the pay screen can be paused and resumed after the entry
		// activity closes.
		ActivityController<PaySelectActivity> pay = openPay();
		final Activity select = pay.get();
		select.findViewById(R.id.pay_weixin_layout).performClick();
		// 微信回到应用的 WXPayEntryActivity, 它记下结果后关闭, 支付页再转到结果页
		waitFor("WeChat coming back", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(select).peekNextStartedActivity() != null;
			}
		});
		Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(select).getNextStartedActivity())
				.setup().get();
		// The entry activity must finish itself during setup.
		assertTrue(entry.isFinishing());
		// Pause and resume stand in for coming back to the pay screen from the entry activity.
		pay.pause().resume();
		assertUnpaidResult();
	}

	@Test
	public void kuaiQianRecreatedShowsOnePage() throws Exception {
		// The URL entry is set before building, and about:blank loads no remote content.
		MyUser.getInstance().put(MyUser.TAG_KUAI_QIAN_URL, "about:blank");
		Activity kuaiQian = Robolectric.buildActivity(PayKuaiQianAcitivity.class).setup().recreate().get();
		// After recreate the fragment manager must hold exactly one fragment.
		assertEquals(1, kuaiQian.getFragmentManager().getFragments().size());
	}
}
