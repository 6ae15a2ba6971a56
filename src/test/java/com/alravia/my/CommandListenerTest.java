package com.alravia.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.alravia.AppHarness;
import com.alravia.net.CommandListener;
import com.alravia.net.MainHandler;
import com.alravia.net.ServerCommand;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** BaseFragment: 创建时登记到 MainHandler 收服务器的回复, 销毁时注销 */
public class CommandListenerTest extends AppHarness {

	@Test
	public void loginFragmentHearsItsReplyUntilDestroyed() throws Exception {
		ActivityController<ActivityLogin> login = AccountTest.openLogin(launchMain());
		Fragment fragment = login.get().getFragmentManager().findFragmentById(R.id.id_content);
		assertTrue(listeners().contains(fragment));

		// 登录回复只有 LoginFragement 处理: 它关闭所在的界面
		AccountTest.logIn(login.get(), DEMO_MOBILE, "123456");
		AccountTest.waitForFinish(login.get());
		login.pause().stop().destroy();
		assertFalse(listeners().contains(fragment));
	}

	@Test
	public void aListenerLeavingInItsCallbackSkipsNoOther() throws Exception {
		final List<ServerCommand> heard = new ArrayList<ServerCommand>();
		MainHandler.getInstance().registHandler(new Listener() {
			public boolean handleCommand(ServerCommand sc) {
				return heard.add(sc);
			}
		});
		// 新登记的在前: 它在回调里注销自己, 不处理这条回复
		MainHandler.getInstance().registHandler(new Listener() {
			public boolean handleCommand(ServerCommand sc) {
				MainHandler.getInstance().disregist(this);
				return false;
			}
		});
		MainHandler.getInstance().receive(new DataInputStream(new ByteArrayInputStream(
				"{\"E\":40010,\"R\":0,\"P\":\"\"}\u0001".getBytes())));
		idle();
		assertEquals(1, heard.size());
	}

	private abstract static class Listener implements CommandListener {
		public void connectionBroken() {
		}

		public void connectionTimeout() {
		}
	}

	@SuppressWarnings("unchecked")
	private static List<CommandListener> listeners() throws Exception {
		Field f = MainHandler.class.getDeclaredField("messageHandler");
		f.setAccessible(true);
		return (List<CommandListener>) f.get(MainHandler.getInstance());
	}
}
