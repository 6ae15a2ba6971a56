/*
 * Covers event sign-up and crowdfunding entered from discover banners, checking both the screen
 * and what the test server stored. openDiscoverBanner waits until the chosen banner is ready,
 * clicks it and builds whatever activity it started. findText is the depth-first text lookup that
 * other tests share, and myEvents asks the server directly for a user's event records so the
 * assertions do not depend on the UI.
 */
package com.alravia.event.signup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alravia.AppHarness;
import com.alravia.event.EventActivity;
import com.alravia.home.MainTabActivity;
import com.alravia.pay.PaySelectActivity;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** 报名活动与众筹: 从发现页的广告进入 */
public class EventSignUpTest extends AppHarness {

	/** 发现页: 等广告有了点击, 点它, 打开它启动的页面 */
	public static Activity openDiscoverBanner(MainTabActivity main, final int id, final String name) throws Exception {
		// The discover tab has to be selected first so its banners get laid out.
		main.findViewById(R.id.id_tab_bottom_community).performClick();
		final View root = main.getWindow().getDecorView();
		waitFor("discover banner", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// With no name, the banner is ready when the view with the given id has a click
				// listener; with a name, it is ready when that text is on screen.
				return name == null ? root.findViewById(id).hasOnClickListeners() : hasText(root, name);
			}
		});
		View target = root.findViewById(id);
		if (name != null) {
			// The parent of the matching text view is clicked, on the view that the text sits
			// directly inside.
			target = (View) findText(root, name).getParent();
		}
		target.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The class is resolved from the intent, so one helper serves event, shop-list and
		// crowdfunding targets.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	public static View findText(View view, String text) {
		// Only an exact whole-text match counts; the search is depth-first in child order,
		// returning the first match or null.
		if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static JSONArray myEvents(Store.User user) throws Exception {
		// The request goes straight to the server's dispatch with the user's id, and the events
		// array is returned; each entry carries the enr_id and state asserted below.
		return server.dispatch(30060022, new JSONObject().put("user_id", user.id)).getJSONArray("events");
	}

	@Test
	public void signUpToEvent() throws Exception {
		Store.User user = loggedInEarlier();
		Activity event = openDiscoverBanner(launchMain(), R.id.item_2, null);
		assertEquals(EventActivity.class, event.getClass());
		waitForText(event, "亲子手工课报名");
		waitForText(event, "免费");

		((EditText) event.findViewById(R.id.sign_up_name_et)).setText("王小明");
		event.findViewById(R.id.sign_up_btn).performClick();
		waitFor("sign-up stored", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The user is looked up by mobile on every check so the count reflects the store's
				// current record.
				return myEvents(server.store().userByMobile(DEMO_MOBILE)).length() == 1;
			}
		});
		JSONObject mine = myEvents(user).getJSONObject(0);
		assertEquals(1, mine.getInt("enr_id"));
		// 免费活动直接报名成功 (2 已报名)
		assertEquals(2, mine.getInt("state"));
		// 2 元 5 分
		assertEquals("2.05", new SignUpEventFragement().getMoneyStr(2.05));
	}

	@Test
	public void recreatedKeepsTheSignUpPage() throws Exception {
		MainTabActivity main = launchMain();
		// toBaoming records a start intent on main; building from it and then recreating checks
		// that the sign-up fragment is restored exactly once.
		EventActivity.toBaoming(main, 1);
		Activity event = Robolectric.buildActivity(EventActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().recreate().get();
		assertEquals(1, event.getFragmentManager().getFragments().size());
		assertEquals(SignUpEventFragement.class, event.getFragmentManager().getFragments().get(0).getClass());
	}

	@Test
	public void emptyNameIsRefused() throws Exception {
		Store.User user = loggedInEarlier();
		Activity event = openDiscoverBanner(launchMain(), R.id.item_2, null);
		waitForText(event, "亲子手工课报名");

		event.findViewById(R.id.sign_up_btn).performClick();
		// An empty name is rejected at once with a toast.
		assertEquals("请输入正确的信息", ShadowToast.getTextOfLatestToast());
		// The pause and drain give a wrongly sent request time to reach the server, which makes
		// the empty event list meaningful.
		Thread.sleep(500);
		idle();
		assertEquals(0, myEvents(user).length());
	}

	@Test
	public void joinCrowdfunding() throws Exception {
		Store.User user = loggedInEarlier();
		final Activity event = openDiscoverBanner(launchMain(), 0, "社区花园众筹");
		waitForText(event, "社区花园众筹");
		// 种子的 36 位支持者
		waitForText(event, "36");

		((EditText) event.findViewById(R.id.sign_up_name_et)).setText("王小明");
		event.findViewById(R.id.sign_up_btn).performClick();
		waitFor("payment screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peekNextStartedActivity leaves the intent queued; the paid sign-up must lead on
				// to payment selection.
				Intent next = shadowOf(event).peekNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(PaySelectActivity.class.getName());
			}
		});
		JSONObject mine = myEvents(user).getJSONObject(0);
		assertEquals(2, mine.getInt("enr_id"));
		// 4 待付款
		assertEquals(4, mine.getInt("state"));
	}
}
