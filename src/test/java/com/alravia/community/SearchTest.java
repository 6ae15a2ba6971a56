/*
 * Drives the goods search screen from the main tabs and checks its results, its saved history, its
 * paged list, and how it behaves across fragment hide/show and activity recreation. openSearch
 * turns the tab clicks into a started CommunityActivity that each test then works on. shownList
 * and rows find the visible GoodsAllList and count its data rows without the list's header views.
 * The paging test feeds the list the scroll and touch callbacks of one fling to the bottom, then
 * checks that exactly one more page was fetched.
 */
package com.alravia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.alravia.AppHarness;
import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The goods search behind the discover tab's search entry, and its list paging. */
public class SearchTest extends AppHarness {

	/** Opens the search screen from the discover tab, as the user does. */
	private static CommunityActivity openSearch(MainTabActivity main) {
		// The search button sits on the discover tab, so that tab is opened and the looper drained
		// before the button is clicked.
		main.findViewById(R.id.id_tab_bottom_community).performClick();
		idle();
		main.findViewById(R.id.discovery_search).performClick();
		// Robolectric records the intent instead of launching it; building the activity from that
		// intent gives the search screen the same extras the app passed.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CommunityActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CommunityActivity.class, intent).setup().get();
	}

	/** The goods list on show: the one holding rows. */
	private static GoodsAllList shownList(View view) {
		// Depth-first search in which a GoodsAllList counts only when it has an adapter and is
		// shown, so lists on hidden pager pages are skipped; null means none qualifies yet.
		if (view instanceof GoodsAllList && ((GoodsAllList) view).getAdapter() != null && view.isShown()) {
			return (GoodsAllList) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GoodsAllList list = shownList(((ViewGroup) view).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	private static int rows(GoodsAllList list) {
		// The list's adapter is a HeaderViewListAdapter, so the wrapped adapter's count gives data
		// rows only, e.g. 5 on the first page while the outer count also includes the header.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void searchShowsResultAndKeepsHistory() throws Exception {
		loggedInEarlier();
		MainTabActivity main = launchMain();
		CommunityActivity search = openSearch(main);
		search.findViewById(R.id.community_input_area).performClick();
		((EditText) search.findViewById(R.id.community_search_input)).setText("面粉");
		search.findViewById(R.id.community_search_text).performClick();
		waitForText(search, "富强面粉");

		// 重启: 新的 MyUser, 登录后读回搜索历史
		Field f = MyUser.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		launchMain();
		assertTrue(MyUser.getInstance().getSearchHistory().contains("面粉"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		CommunityActivity search = openSearch(launchMain());
		final View root = search.getWindow().getDecorView();
		waitFor("the first page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// shownList is checked for null first because the list may not be laid out yet; 5
				// is the first page's row count in the served data.
				return shownList(root) != null && rows(shownList(root)) == 5;
			}
		});
		final GoodsAllList list = shownList(root);
		// 静止时下拉头部不占地方
		assertEquals(0, list.getChildAt(0).getHeight());
		// 用户一次滑到底: 列表报告多次滑动, 最后一行在屏上, 手指继续上拉底部再松开, 再停下
		int total = list.getAdapter().getCount();
		// The last adapter position, header included, brings the final row on screen; the
		// assertion below confirms this before any scroll callbacks are faked.
		list.setSelection(total - 1);
		idle();
		assertEquals(total - 1, list.getLastVisiblePosition());
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// Several onScroll calls with the last row visible imitate the repeated reports of one
		// fling, which must still cause only one page request.
		for (int i = 0; i < 4; i++) {
			list.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), total);
		}
		int[] drag = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < drag.length; i++) {
			// The events sit at y 300, 200, 100 and 0, so the finger drags upward 100 pixels per
			// step past the bottom and then lifts.
			list.onTouchEvent(MotionEvent.obtain(0, i, drag[i], 10, 300 - i * 100, 0));
		}
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the second page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) >= 10;
			}
		});
		// An extra wait and drain give a duplicate page request time to land and push the count
		// past 10.
		Thread.sleep(500);
		idle();
		// 第 2 页只要了一次: 10 行, 各不相同
		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < rows(list); i++) {
			// Position i + 1 skips the header at adapter position 0 and reaches data row i.
			View row = list.getAdapter().getView(i + 1, null, list);
			titles.add(((TextView) row.findViewById(R.id.home_other_pepole_buy_title)).getText().toString());
		}
		assertEquals(10, rows(list));
		// Ten distinct titles show that the second page was not simply the first page appended
		// again.
		assertEquals(10, titles.size());
	}

	@Test
	public void shownAgainOpensTheAllPage() throws Exception {
		CommunityActivity search = openSearch(launchMain());
		Fragment goods = search.getFragmentManager().findFragmentById(R.id.id_content);
		// Hiding and then showing the goods fragment runs its hidden-changed handling, which must
		// move the pager to the all-goods page.
		search.getFragmentManager().beginTransaction().hide(goods).commitNow();
		search.getFragmentManager().beginTransaction().show(goods).commitNow();
		assertEquals(MainTabCommunity.GOODS_ALL, ((ViewPager) search.findViewById(R.id.id_viewpager)).getCurrentItem());
	}

	@Test
	public void recreatedSearchScreenHoldsOneList() throws Exception {
		CommunityActivity search = openSearch(launchMain());
		// The shadow's private controller field is read by reflection so the activity built by
		// openSearch can be recreated in place.
		ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(search), "controller");
		controller.recreate();
		// A single child in id_content means the restored fragment was not added a second time.
		assertEquals(1, ((ViewGroup) ((Activity) controller.get()).findViewById(R.id.id_content)).getChildCount());
	}
}
