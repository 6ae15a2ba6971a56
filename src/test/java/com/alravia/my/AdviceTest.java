/*
 * Checks the feedback screen reached from the my tab. Typed text reaches the server and the screen
 * closes with a success toast, while an empty form is neither sent nor acknowledged.
 */
package com.alravia.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alravia.AppHarness;
import com.alravia.home.MainTabActivity;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the my tab. */
public class AdviceTest extends AppHarness {

	/**
	 * Needs a session from loggedInEarlier. It builds ActivityMy from whatever intent was started
	 * next, without checking its class.
	 */
	private static ActivityMy openAdvice() throws Exception {
		loggedInEarlier();
		MainTabActivity main = launchMain();
		main.findViewById(R.id.id_tab_bottom_my).performClick();
		idle();
		main.findViewById(R.id.my_advice_action).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ActivityMy.class, intent).setup().get();
	}

	@Test
	public void feedbackReachesServer() throws Exception {
		final ActivityMy advice = openAdvice();
		((EditText) advice.findViewById(R.id.advice_input_advice_et)).setText("希望多进些有机蔬菜");
		advice.findViewById(R.id.advice_send_layout).performClick();
		waitFor("the screen closed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return advice.isFinishing();
			}
		});
		assertEquals(advice.getString(R.string.advice_send_success), ShadowToast.getTextOfLatestToast());
		// feedback is the Store's list of received submissions. get(0) is this test's only entry.
		assertEquals("希望多进些有机蔬菜", server.store().feedback.get(0).optString("text"));
	}

	@Test
	public void emptyFeedbackIsNotSent() throws Exception {
		ActivityMy advice = openAdvice();
		advice.findViewById(R.id.advice_send_layout).performClick();
		// There is nothing to wait for in the empty case, so a fixed sleep and then idle give any
		// send or toast time to happen before asserting that none did.
		Thread.sleep(600);
		idle();
		assertFalse(advice.isFinishing());
		// A null latest toast means no message was shown at all, not even an error prompt.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.store().feedback.size());
	}
}
