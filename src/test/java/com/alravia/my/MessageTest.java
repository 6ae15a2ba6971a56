/*
 * Seeds the Store with another user's replies and likes on post 2 through server.dispatch, then
 * opens the my-messages screen from the my tab and checks what it lists. The second test fills
 * more than one page. It calls the fragment's onRefresh and onLoadMore directly to check that an
 * empty refresh does not stop later paging. Rows are counted on the adapter inside the XListView's
 * HeaderViewListAdapter, so header and footer views are left out.
 */
package com.alravia.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;

import com.alravia.AppHarness;
import com.alravia.home.MainTabActivity;
import com.alravia.widget.XListView;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.Store;

/**
 * My messages: what another user's reply and like on my post left for me.
 */
public class MessageTest extends AppHarness {

	@Test
	public void readMyMessages() throws Exception {
		Store.User me = loggedInEarlier();
		// 邻居在另一台手机上回复并赞了我的帖子 2
		Store.User neighbour = server.store().addUser("13900000001", "654321");
		// The token is set directly on the Store record. The requests below carry the same value,
		// so they are taken as the neighbour's.
		neighbour.token = "token-" + neighbour.id;
		// The text is sent as Base64 of its UTF-8 bytes without line breaks. The screen must show
		// it decoded, as the first waitForText checks.
		JSONObject reply = new JSONObject().put("topic_id", "2").put("user_id", neighbour.id)
				.put("token", neighbour.token).put("to_user_id", me.id)
				.put("text", Base64.encodeToString("是我家的猫，谢谢！".getBytes("UTF-8"), Base64.NO_WRAP));
		// Checking R is 1 makes a rejected seed fail here rather than later as a missing row.
		assertEquals(1, server.dispatch(51007, reply).getInt("R"));
		JSONObject like = new JSONObject().put("topic_id", "2").put("user_id", neighbour.id)
				.put("token", neighbour.token);
		assertEquals(1, server.dispatch(51008, like).getInt("R"));

		MainTabActivity main = launchMain();
		main.findViewById(R.id.id_tab_bottom_my).performClick();
		idle();
		main.findViewById(R.id.my_message_action).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<ActivityMy> controller = Robolectric.buildActivity(ActivityMy.class, intent).setup();
		ActivityMy messages = controller.get();
		waitForText(messages, "是我家的猫，谢谢！");
		waitForText(messages, "评论了你");
		waitForText(messages, "赞了你");
		waitForText(messages, neighbour.nick_name);
		// After the list opens, the Store counts nothing unread for this user.
		assertEquals(0, me.unreadCount());

		// 转屏重建: 还是一个消息列表
		messages = controller.recreate().get();
		waitForText(messages, "是我家的猫，谢谢！");
		// One child in id_content after recreate means the list fragment was not added a second
		// time.
		assertEquals(1, ((ViewGroup) messages.findViewById(R.id.id_content)).getChildCount());
	}

	/**
	 * Builds the same request as in readMyMessages, so one user can send many replies.
	 */
	private static void reply(Store.User from, Store.User to, String text) throws Exception {
		JSONObject reply = new JSONObject().put("topic_id", "2").put("user_id", from.id)
				.put("token", from.token).put("to_user_id", to.id)
				.put("text", Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP));
		assertEquals(1, server.dispatch(51007, reply).getInt("R"));
	}

	@Test
	public void olderMessagesAfterAnEmptyRefresh() throws Exception {
		Store.User me = loggedInEarlier();
		Store.User neighbour = server.store().addUser("13900000001", "654321");
		neighbour.token = "token-" + neighbour.id;
		// 一页 30 条, 第 31 条在第二页
		for (int i = 0; i < 31; i++) {
			reply(neighbour, me, "回复" + i);
		}
		MainTabActivity main = launchMain();
		main.findViewById(R.id.id_tab_bottom_my).performClick();
		idle();
		main.findViewById(R.id.my_message_action).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityMy messages = Robolectric.buildActivity(ActivityMy.class, intent).setup().get();
		final XListView lv = (XListView) messages.findViewById(R.id.my_message_lv);
		MessageFragement fragment = (MessageFragement) messages.getFragmentManager().findFragmentById(R.id.id_content);
		// 30 rows is one full page. Of the 31 replies, one is not loaded yet.
		waitFor("the first page", rows(lv, 30));
		// 下拉刷新没有新消息, 之后来了一条新回复, 再刷新
		fragment.onRefresh();
		waitFor("no newer messages", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A hidden footer is taken as the sign that the refresh came back with nothing
				// newer.
				return lv.findViewById(R.id.xlistview_footer_content).getVisibility() == View.GONE;
			}
		});
		reply(neighbour, me, "新的回复");
		fragment.onRefresh();
		// 31 rows is the 30 already shown plus the new reply. The older reply left off the first
		// page is still missing.
		waitFor("the new reply", rows(lv, 31));
		// 上拉还能取到更早的那条
		fragment.onLoadMore();
		// Loading more still works after the empty refresh hid the footer, bringing the count to
		// all 32 replies.
		waitFor("the older page", rows(lv, 32));
	}

	private static Callable<Boolean> rows(final XListView lv, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getWrappedAdapter counts only the data rows.
				return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == count;
			}
		};
	}
}
