/*
 * Tests the lottery reached from the discover tab's first banner. drawOnce enters it, dismisses
 * the entry dialog showing one chance left, draws, and waits for the result dialog. waitForDialog
 * tells that dialog apart from the previous one by identity.
 */
package com.alravia.award;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alravia.AppHarness;
import com.alravia.event.signup.EventSignUpTest;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** 抽奖 (发现页的第一个广告) */
public class AwardTest extends AppHarness {

	/** 进抽奖页, 关掉进入时的弹框 (剩 1 次), 点 "开始抽奖", 等结果弹框 */
	static Activity drawOnce() throws Exception {
		Activity award = EventSignUpTest.openDiscoverBanner(launchMain(), R.id.item_1, null);
		assertEquals(ActivityAward.class, award.getClass());
		// No previous dialog, so any showing AwardEnterDialog is accepted.
		final Dialog enter = waitForDialog(null);
		assertEquals("1", ((TextView) enter.findViewById(R.id.award_enter_remain_tv)).getText().toString());
		enter.findViewById(R.id.award_enter_close_iv).performClick();

		award.findViewById(R.id.award_login_start_tv).performClick();
		waitForDialog(enter);
		return award;
	}

	static Dialog waitForDialog(final Dialog old) throws Exception {
		waitFor("a dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The result reuses the same dialog class, so only a different, showing instance
				// counts as new.
				return d instanceof AwardEnterDialog && d != old && d.isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void drawInTheLottery() throws Exception {
		Store.User user = loggedInEarlier();
		drawOnce();
		Dialog result = ShadowDialog.getLatestDialog();
		// Either outcome is accepted: a prize from the known list, or the no-prize layout with
		// zero chances left.
		if (result.findViewById(R.id.award_get_layout).getVisibility() == View.VISIBLE) {
			String prize = ((TextView) result.findViewById(R.id.award_get_tv)).getText().toString();
			assertTrue(prize, Arrays.asList("保温杯", "环保袋", "每日坚果", "纯牛奶").contains(prize));
		} else {
			assertEquals(View.VISIBLE, result.findViewById(R.id.award_get_no_layout).getVisibility());
			assertEquals("0", ((TextView) result.findViewById(R.id.award_get_no_remain_tv)).getText().toString());
		}
		// Asks the server directly; one draw must leave no chance remaining.
		JSONObject info = server.dispatch(60004, new JSONObject().put("user_id", user.id).put("token", user.token)
				.put("tottery_id", 1));
		assertEquals(0, info.getJSONObject("login").getInt("remain"));
	}

	@Test
	public void noDrawWhenTodaysChanceIsUsed() throws Exception {
		loggedInEarlier();
		Activity award = drawOnce();
		Dialog result = ShadowDialog.getLatestDialog();
		result.dismiss();

		award.findViewById(R.id.award_login_start_tv).performClick();
		// A second draw brings a new dialog showing the no-chance layout.
		Dialog noChance = waitForDialog(result);
		assertEquals(View.VISIBLE, noChance.findViewById(R.id.award_enter_no_layout).getVisibility());
	}

	@Test
	public void recreatedShowsOneLottery() throws Exception {
		// The tabs are launched first, and the recreated award screen must hold exactly one
		// fragment.
		launchMain();
		Activity award = Robolectric.buildActivity(ActivityAward.class).setup().recreate().get();
		assertEquals(1, award.getFragmentManager().getFragments().size());
	}
}
