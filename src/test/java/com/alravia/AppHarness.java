package com.alravia;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravia.net.MainHandler;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.Server;

/**
 * Base of the app's tests: the backend replacement runs in-process on this machine, and every test
 * starts with its seed state and with the app's singletons new, as after a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	/** 每个 Robolectric 沙箱一个服务器, 端口由系统分配 (Config 读 server.port) */
	protected static Server server;

	private static final String[] SINGLETONS = { "com.alravia.net.MainHandler", "com.alravia.app.ActivityManager",
			"com.alravia.data.MyUser", "com.alravia.data.MyCart", "com.alravia.data.MyAddress",
			"com.alravia.data.MyCoupon", "com.alravia.data.MyAddressCityData", "com.alravia.data.PublicHandler",
			"com.alravia.net.DataCountManager", "com.alravia.home.MainTabActivity" };

	@Before
	public void freshApp() throws Exception {
		if (server == null) {
			server = Server.start(0);
			System.setProperty("server.port", String.valueOf(server.getPort()));
		}
		server.reset();
		for (String name : SINGLETONS) {
			Field f = Class.forName(name).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@After
	public void closeConnection() {
		MainHandler.getInstance().closeConnection();
	}

	/** Runs the main looper until the condition holds, the replies of the server arriving meanwhile. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the activity's window shows the text. */
	protected static void waitForText(final Activity activity, final String text) throws Exception {
		waitFor("\"" + text + "\" on " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return hasText(activity.getWindow().getDecorView(), text);
			}
		});
	}

	protected static boolean hasText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (hasText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
	}
}
