package com.alravia.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alravia.AppHarness;
import com.alravia.home.MainTabActivity;
import com.alravia.order.OrderTest;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.Store;

/** 支付: 选支付宝, 支付宝的替身答未付, 结果页显示支付失败, 订单仍待付款 */
public class PayTest extends AppHarness {

	@Test
	public void alipayLeavesOrderUnpaid() throws Exception {
		Store.User user = loggedInEarlier();
		String id = OrderTest.placeOrder(user.id);
		final MainTabActivity main = launchMain();
		Activity list = OrderTest.openOrders(main);
		waitForText(list, id);

		// 待付款订单的 "付款"
		list.findViewById(R.id.id_btn_pay_money).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		Activity select = Robolectric.buildActivity(PaySelectActivity.class, intent).setup().get();
		assertEquals("55.9", ((TextView) select.findViewById(R.id.pay_price)).getText().toString());

		select.findViewById(R.id.pay_zhi_fu_bao_layout).performClick();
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
}
