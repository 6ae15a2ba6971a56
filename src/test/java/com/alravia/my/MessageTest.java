package com.alravia.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.alravia.AppHarness;
import com.alravia.home.MainTabActivity;

import org.hpin.ics.lehuijia.R;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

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
		neighbour.token = "token-" + neighbour.id;
		JSONObject reply = new JSONObject().put("topic_id", "2").put("user_id", neighbour.id)
				.put("token", neighbour.token).put("to_user_id", me.id)
				.put("text", Base64.encodeToString("是我家的猫，谢谢！".getBytes("UTF-8"), Base64.NO_WRAP));
		assertEquals(1, server.dispatch(51007, reply).getInt("R"));
		JSONObject like = new JSONObject().put("topic_id", "2").put("user_id", neighbour.id)
				.put("token", neighbour.token);
		assertEquals(1, server.dispatch(51008, like).getInt("R"));

		MainTabActivity main = launchMain();
		main.findViewById(R.id.id_tab_bottom_my).performClick();
		idle();
		main.findViewById(R.id.my_message_action).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityMy messages = Robolectric.buildActivity(ActivityMy.class, intent).setup().get();
		waitForText(messages, "是我家的猫，谢谢！");
		waitForText(messages, "评论了你");
		waitForText(messages, "赞了你");
		waitForText(messages, neighbour.nick_name);
		assertEquals(0, me.unreadCount());
	}
}
