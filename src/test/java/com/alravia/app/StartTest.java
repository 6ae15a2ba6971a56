/*
 * Covers the start of the app: the splash's timed hand-off to the guide on a fresh install, and
 * that timer held back while the splash is stopped. It also checks that the guide works after
 * recreation and that the back key on the tabs asks before exiting.
 */
package com.alravia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.alravia.AppHarness;
import com.alravia.home.MainTabActivity;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppHarness {

	@Test
	public void firstRunGoesThroughTheGuideToTheHomeTab() throws Exception {
		final SplashLogoActivity splash = Robolectric.buildActivity(SplashLogoActivity.class).setup().get();
		waitFor("the splash's 2 s timer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		// On a first run the splash hands over to the guide.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		// The start button is used on the last page, so the pager jumps there and idles to settle.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		idle();
		guide.findViewById(R.id.id_start).performClick();
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// The tabs opened from the guide load the home goods from the server.
		waitForText(main, "已售");
	}

	@Test
	public void splashLeftWithinItsTwoSecondsGoesOnOnlyAfterItResumes() throws Exception {
		ActivityController<SplashLogoActivity> controller = Robolectric.buildActivity(SplashLogoActivity.class).setup();
		final SplashLogoActivity splash = controller.get();
		// Stopped before its 2 s elapse; sleeping 2.5 s and idling proves nothing starts while it
		// is in the background.
		controller.pause().stop();
		Thread.sleep(2500);
		idle();
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Coming back to the foreground lets the hand-off happen afterward.
		controller.restart().resume();
		waitFor("the splash's 2 s timer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guidePageSurvivesRecreation() throws Exception {
		// Recreated before use, so the rebuilt pager and start button must still work.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().recreate().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		idle();
		guide.findViewById(R.id.id_start).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void backKeyConfirmExitsTheApp() throws Exception {
		MainTabActivity main = launchMain();
		// Back on the tabs does not exit at once; it opens a confirmation dialog whose OK finishes
		// the activity.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.id_dialog_ok).performClick();
		idle();
		assertTrue(main.isFinishing());
	}
}
