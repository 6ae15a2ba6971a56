/*
 * Logs in, opens the coupon screen from the "my" tab and waits until both served coupons are
 * listed.
 */
package com.alravia.coupon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alravia.AppHarness;
import com.alravia.home.MainTabActivity;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** 我的优惠券 */
public class CouponTest extends AppHarness {

	@Test
	public void myCoupons() throws Exception {
		loggedInEarlier();
		MainTabActivity main = launchMain();
		main.findViewById(R.id.id_tab_bottom_my).performClick();
		idle();

		main.findViewById(R.id.my_coupon_action).performClick();
		// The click only records an intent, and the coupon activity is built from it so it
		// receives whatever the tab passed.
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity coupons = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
		waitForText(coupons, "新人券 满30减5");
		waitForText(coupons, "满100减15");
	}
}
