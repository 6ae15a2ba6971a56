/*
 * Daily sign-in opened from the discover page's first banner. signIn waits until the button has a
 * click listener, because performClick on a view without one does nothing. The tests check the day
 * count on screen and the points on the server's user record. A sign-in adds 5 points, and a
 * second one the same day adds nothing.
 */
package com.alravia.sign;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.alravia.AppHarness;
import com.alravia.event.signup.EventSignUpTest;
import com.alravia.home.MainTabActivity;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;

import server.Store;

/** 每日签到 (发现页的 "每日签到") */
public class SignInTest extends AppHarness {

	static void signIn(final Activity screen) throws Exception {
		waitFor("sign-in button", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.findViewById(R.id.sign_in_btn).hasOnClickListeners();
			}
		});
		screen.findViewById(R.id.sign_in_btn).performClick();
	}

	@Test
	public void signInToday() throws Exception {
		final Store.User user = loggedInEarlier();
		// Points before signing in, so the gain can be checked as exactly 5.
		final int points = user.my_point;
		Activity screen = EventSignUpTest.openDiscoverBanner(launchMain(), 0, "每日签到");
		assertEquals(SignInActivity.class, screen.getClass());
		waitForText(screen, "每天签到得5积分");
		assertEquals("0", ((TextView) screen.findViewById(R.id.sign_in_day)).getText().toString());

		signIn(screen);
		waitForText(screen, "1");
		waitFor("points", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return user.my_point == points + 5;
			}
		});
	}

	@Test
	public void secondSignInSameDayIsRefused() throws Exception {
		Store.User user = loggedInEarlier();
		int points = user.my_point;
		MainTabActivity main = launchMain();
		final Activity first = EventSignUpTest.openDiscoverBanner(main, 0, "每日签到");
		signIn(first);
		waitFor("signed in", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1".equals(((TextView) first.findViewById(R.id.sign_in_day)).getText().toString());
			}
		});

		// 同一天再进签到页: 显示已签到, 再点不再签
		Activity again = EventSignUpTest.openDiscoverBanner(main, 0, "每日签到");
		signIn(again);
		// A fixed wait because nothing should change, so there is no condition to poll for.
		Thread.sleep(1000);
		idle();
		assertEquals("1", ((TextView) again.findViewById(R.id.sign_in_day)).getText().toString());
		// Points rose once only, by 5, across both sign-ins.
		assertEquals(points + 5, user.my_point);
	}
}
