/*
 * Gives each test a fresh app against a local server. The first test in a sandbox starts the
 * server on a system-chosen port and publishes the port. Every test then resets the server's data,
 * nulls each listed singleton's static instance and rewires ClientCommand to the new MainHandler,
 * and closes its connection afterward. The helpers seed a saved login, launch the tabs and poll
 * the main looper until a condition or a visible text holds.
 */
package com.alravia;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.net.ClientCommand;
import com.alravia.net.MainHandler;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.Server;
import server.Store;

/**
 * Base of the app's tests: the backend replacement runs in-process on this machine, and every test
 * starts with its seed state and with the app's singletons new, as after a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	/** 每个 Robolectric 沙箱一个服务器, 端口由系统分配 (Config 读 server.port) */
	protected static Server server;

	/**
	 * Each listed class must declare a static field named instance; a missing field or class makes
	 * the reflection below throw and fails every test at setup.
	 */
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
		// ClientCommand keeps the MainHandler it met first
		Field handler = ClientCommand.class.getDeclaredField("handler");
		handler.setAccessible(true);
		// Runs after the loop, so getInstance here builds the fresh MainHandler; without it
		// ClientCommand would keep sending through the previous test's handler.
		handler.set(null, MainHandler.getInstance());
	}

	@After
	public void closeConnection() {
		MainHandler.getInstance().closeConnection();
	}

	/** The seed's demo user (13800000000 / 123456, community 101). */
	protected static final String DEMO_MOBILE = "13800000000";

	/**
	 * The demo user logged in on an earlier run: the server holds its token and the app's settings
	 * hold its uid and token, as MyUser.onLoginSuccess saved them. Returns the server's user.
	 */
	protected static Store.User loggedInEarlier() {
		Store.User user = server.store().userByMobile(DEMO_MOBILE);
		// The token is set on the server's user and in the settings alike, so the app's saved
		// login matches what the server holds.
		user.token = "token-" + user.id;
		RuntimeEnvironment.getApplication().getSharedPreferences(MyUser.DATA_SP_SETTING, 0).edit()
				.putInt("u", user.id).putString("t", user.token).commit();
		return user;
	}

	/** Starts the app's tabs, as the splash does, and waits until the home tab shows the server's goods. */
	protected static MainTabActivity launchMain() throws Exception {
		final MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		waitForText(activity, "已售");
		return activity;
	}

	/** Runs the main looper until the condition holds, the replies of the server arriving meanwhile. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Polls for at most 15 s; each round idles the main looper so posted replies run, then
		// sleeps 20 ms to give the server's threads time.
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
		// Anything not VISIBLE hides its whole subtree, so text under a GONE or INVISIBLE parent
		// never counts.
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
		// Gives the calling thread a looper if it has none yet.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
	}
}
