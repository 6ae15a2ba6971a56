/*
 * Checks that the my-events screen lists the events the demo user signed up to before launch, each
 * with its status. The free event shows as signed up and the crowdfunded one as awaiting payment.
 * The sign-ups go straight to the server, so the list must come from the server's reply.
 */
package com.alravia.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alravia.AppHarness;
import com.alravia.home.MainTabActivity;

import org.hpin.ics.lehuijia.R;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.Store;

/** 我的活动 */
public class MyEventListTest extends AppHarness {

	@Test
	public void myEventsShowTheEventsSignedUpTo() throws Exception {
		Store.User user = loggedInEarlier();
		// 早先报了名的两个活动: 免费的已报名, 众筹的待付款
		server.dispatch(30060023, new JSONObject().put("user_id", user.id).put("enr_id", 1)
				.put("user_name", "王小明").put("user_mobile", DEMO_MOBILE));
		// The dispatch results are not checked. A failed sign-up shows up only as a missing title
		// in the waits below.
		server.dispatch(30060024, new JSONObject().put("user_id", user.id).put("enr_id", 2)
				.put("user_name", "王小明").put("user_mobile", DEMO_MOBILE));
		MainTabActivity main = launchMain();
		main.findViewById(R.id.id_tab_bottom_my).performClick();
		idle();
		main.findViewById(R.id.my_event_layout).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The class is asserted because ActivityMy is built by hand from this intent, which
		// Robolectric only records.
		assertEquals(ActivityMy.class.getName(), next.getComponent().getClassName());
		Activity events = Robolectric.buildActivity(ActivityMy.class, next).setup().get();

		waitForText(events, "亲子手工课报名");
		waitForText(events, "已报名");
		waitForText(events, "社区花园众筹");
		waitForText(events, "待付款");
	}
}
