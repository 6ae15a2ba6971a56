/*
 * Walks the community chooser as a guest and as a logged-in user, building each next activity from
 * the intent the previous one started. A guest's choice is checked on the home title after resume,
 * and a logged-in choice on the server's stored user. Backing out without a choice must lead to
 * the unselected screen.
 */
package com.alravia.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alravia.AppHarness;
import com.alravia.data.MyAddressCityData;
import com.alravia.home.MainTabActivity;
import com.alravia.home.UnSelectCommunityActivity;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Choosing the community: city and area, then the community, then the home tab shows it. */
public class SelectCommunityTest extends AppHarness {

	/** Waits until the activity starts one of the class and builds it. */
	private static <T extends Activity> ActivityController<T> next(final Activity from, Class<T> cls) throws Exception {
		// Starts may follow a server reply, so it polls with peek, which leaves the intent queued,
		// before getNextStartedActivity takes it.
		waitFor(cls.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static void clickItem(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are matched by equals on the adapter's item, so they must be the plain strings
			// shown; the click passes no view.
			if (text.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}

	@Test
	public void chooseCommunityThenHomeShowsIt() throws Exception {
		// No saved login here, so the app has no community and the home tab opens the chooser by
		// itself.
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		waitForText(main.get(), "已售");
		// 没有社区: 首页打开选择社区
		ActivityController<SelectCommunityActivity> select = next(main.get(), SelectCommunityActivity.class);
		waitFor("communities", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The city picker needs the city data loaded, so this waits for it first.
				return MyAddressCityData.getInstance().getCityStringArr() != null;
			}
		});
		select.get().findViewById(R.id.id_at_city_layout).performClick();
		ActivityController<SelectCityActivity> city = next(select.get(), SelectCityActivity.class);
		ListView list = (ListView) city.get().findViewById(R.id.city_name_list);
		clickItem(list, "杭州市");
		// The same list shows the areas once the city is picked; picking an area closes the
		// picker.
		clickItem(list, "西湖区");
		assertTrue(city.get().isFinishing());

		// Pause and resume let the chooser pick up the area just chosen before its community list
		// is used.
		select.pause().resume();
		select.get().findViewById(R.id.id_select_community_layout).performClick();
		LinearLayout rows = (LinearLayout) select.get().findViewById(R.id.id_community_list);
		// The chosen area holds two communities in the server's seed.
		assertEquals(2, rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (((TextView) row.findViewById(R.id.id_name)).getText().toString().equals("翠竹园")) {
				row.performClick();
			}
		}
		select.get().findViewById(R.id.btn_click_layout).performClick();
		assertTrue(select.get().isFinishing());

		// The home tab shows the choice once it resumes.
		main.pause().resume();
		TextView title = (TextView) main.get().findViewById(R.id.home_title_lbs_city);
		assertEquals("翠竹园", title.getText().toString());
	}

	@Test
	public void loggedInChoiceGoesToServer() throws Exception {
		loggedInEarlier();
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		waitForText(main.get(), "桂花苑");
		main.get().findViewById(R.id.home_select_community).performClick();
		final ActivityController<SelectCommunityActivity> select = next(main.get(), SelectCommunityActivity.class);
		waitFor("communities", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for both rows, which arrive from the server after the chooser starts.
				return ((LinearLayout) select.get().findViewById(R.id.id_community_list)).getChildCount() == 2;
			}
		});
		select.get().findViewById(R.id.id_select_community_layout).performClick();
		((LinearLayout) select.get().findViewById(R.id.id_community_list)).getChildAt(1).performClick();
		select.get().findViewById(R.id.btn_click_layout).performClick();
		waitFor("the choice sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return select.get().isFinishing();
			}
		});
		// The server now stores the second row's community, 102, in place of the seeded 101.
		assertEquals(102, server.store().userByMobile(DEMO_MOBILE).community_id);
		waitForText(main.get(), "翠竹园");
	}

	@Test
	public void backWithoutCommunityReopensUnselected() throws Exception {
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		waitForText(main.get(), "已售");
		ActivityController<SelectCommunityActivity> select = next(main.get(), SelectCommunityActivity.class);
		select.get().findViewById(R.id.cart_head_go_back).performClick();
		assertTrue(select.get().isFinishing());
		// Leaving the chooser with no community makes the home tab start the unselected screen.
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(UnSelectCommunityActivity.class.getName(), intent.getComponent().getClassName());
	}
}
