/*
 * Drives the account screens end to end under Robolectric. The main tab opens ActivityLogin, which
 * starts ActivityRegist for both registration and password recovery. Each result is checked on
 * screen and in the server's Store. A started screen is only recorded as an Intent, so next()
 * pulls the matching one and the test builds the activity from it by hand. passCode reads the code
 * the Store recorded for the mobile, so the send step must run first. Outcomes that arrive later
 * are polled with waitFor instead of asserted at once.
 */
package com.alravia.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alravia.AppHarness;
import com.alravia.address.SelectCommunityActivity;
import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** 账户: 注册, 登录, 找回密码, 重启后恢复登录, 退出登录 */
public class AccountTest extends AppHarness {

	@Test
	public void registerWithThePrintedCodeLandsLoggedIn() throws Exception {
		String mobile = "13912345678";
		ActivityController<ActivityLogin> login = openLogin(launchMain());
		login.get().findViewById(R.id.login_regist).performClick();
		ActivityController<ActivityRegist> regist = Robolectric.buildActivity(ActivityRegist.class,
				next(login.get(), ActivityRegist.class)).setup();
		Activity reg = regist.get();
		passCode(reg, mobile);
		type(reg, R.id.regist_input_pwd_et, "abc123");
		reg.findViewById(R.id.next_step_layout).performClick();
		// The picker is only checked as started and never built. The test writes the chosen
		// community into MyUser itself, as the comment below says.
		next(reg, SelectCommunityActivity.class);
		// 小区选择界面把选中的小区放进 objMap, 回到注册界面时提交注册
		MyUser.getInstance().put("communityID", 101);
		// Pausing and resuming runs the registration screen's resume path, which submits the
		// registration with the community now held in MyUser.
		regist.pause().resume();
		waitForFinish(reg);

		Store.User user = server.store().userByMobile(mobile);
		// 101 came from MyUser, which shows the community reached the server with the
		// registration.
		assertEquals(101, user.community_id);
		assertEquals(user.token, MyUser.getInstance().getToken());
		// Restarting the login screen underneath, now that a session exists, should make it close
		// itself.
		login.pause().stop().restart();
		assertTrue(login.get().isFinishing());
	}

	@Test
	public void loginShowsTheUserOnTheMyTab() throws Exception {
		MainTabActivity main = launchMain();
		Activity login = openLogin(main).get();
		// This is the correct demo password; wrongPasswordShowsTheServersMessage uses 654321
		// against the same mobile.
		logIn(login, DEMO_MOBILE, "123456");
		waitForFinish(login);

		assertEquals(server.store().userByMobile(DEMO_MOBILE).token, MyUser.getInstance().getToken());
		// Leaving for the home tab and returning makes the my tab show again after the session was
		// set.
		main.findViewById(R.id.id_tab_bottom_home).performClick();
		idle();
		main.findViewById(R.id.id_tab_bottom_my).performClick();
		waitForText(main, "桂花苑小王");
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		final Activity login = openLogin(launchMain()).get();
		logIn(login, DEMO_MOBILE, "654321");
		// Unlike the local rule checks in AccountRulesTest, this text comes from the server's
		// reply, so it is polled for.
		waitFor("the server's refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(login.isFinishing());
		assertFalse(MyUser.getInstance().isLogin());
	}

	@Test
	public void findPasswordSetsANewOneToLogInWith() throws Exception {
		Activity login = openLogin(launchMain()).get();
		login.findViewById(R.id.login_find_pwd).performClick();
		// Find-password reuses ActivityRegist. The title awaited next tells which mode it opened
		// in.
		Activity reg = Robolectric.buildActivity(ActivityRegist.class, next(login, ActivityRegist.class)).setup().get();
		waitForText(reg, "找回密码");
		passCode(reg, DEMO_MOBILE);
		type(reg, R.id.regist_input_pwd_et, "newpw88");
		reg.findViewById(R.id.next_step_layout).performClick();
		waitForFinish(reg);
		assertEquals("newpw88", server.store().userByMobile(DEMO_MOBILE).password);

		// 登录界面还在下面: 用新密码登录
		logIn(login, DEMO_MOBILE, "newpw88");
		waitForFinish(login);
		assertEquals(server.store().userByMobile(DEMO_MOBILE).token, MyUser.getInstance().getToken());
	}

	@Test
	public void restartRestoresTheSession() throws Exception {
		// Nothing is typed in this test, so whatever the my tab shows comes from state that
		// loggedInEarlier prepared before launch.
		Store.User user = loggedInEarlier();
		MainTabActivity main = launchMain();
		main.findViewById(R.id.id_tab_bottom_my).performClick();
		waitForText(main, "桂花苑小王");
		waitForText(main, DEMO_MOBILE);
		assertEquals(user.id, MyUser.getInstance().getUid());
		assertTrue(MyUser.getInstance().isLogin());
	}

	@Test
	public void logOutForgetsTheSession() throws Exception {
		loggedInEarlier();
		MainTabActivity main = launchMain();
		main.findViewById(R.id.id_tab_bottom_my).performClick();
		waitForText(main, "桂花苑小王");
		main.findViewById(R.id.my_main_log_off_layout).performClick();

		waitForText(main, "未登录");
		assertEquals(View.GONE, main.findViewById(R.id.my_main_log_off_layout).getVisibility());
		assertFalse(MyUser.getInstance().isLogin());
		// Logging out leaves "t" set to an empty string rather than removing it. A null here would
		// fail the assertion.
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences(MyUser.DATA_SP_SETTING, 0)
				.getString("t", null));
	}

	/** 我的 tab: 点头像一栏进登录界面 */
	static ActivityController<ActivityLogin> openLogin(MainTabActivity main) {
		main.findViewById(R.id.id_tab_bottom_my).performClick();
		// idle() between the tab click and the next lookup lets the tab switch settle first.
		idle();
		main.findViewById(R.id.my_head_login_setting_layout).performClick();
		// setup() runs create, start and resume, so the returned controller already has its
		// fragment and views.
		return Robolectric.buildActivity(ActivityLogin.class, next(main, ActivityLogin.class)).setup();
	}

	/**
	 * Fills both fields and clicks login without waiting, so callers wait for the outcome
	 * themselves.
	 */
	static void logIn(Activity login, String mobile, String pwd) {
		type(login, R.id.login_account_edit_text, mobile);
		type(login, R.id.login_pwd_edit_text, pwd);
		login.findViewById(R.id.login_login_layout).performClick();
	}

	/** 手机号, 确认发送, 填打印出的验证码, 直到密码一步 */
	static void passCode(final Activity reg, String mobile) throws Exception {
		type(reg, R.id.regist_input_phone_num_et, mobile);
		reg.findViewById(R.id.next_step_layout).performClick();
		// Clicks ok on the confirmation dialog that the first step shows. If no dialog appeared,
		// getLatestDialog is null and this throws.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_layout).performClick();
		waitForVisible(reg, R.id.regist_input_key);
		// Store.lastCode gives the code generated for this mobile, so the code step passes without
		// reading any message.
		type(reg, R.id.regist_input_key_et, Store.lastCode(mobile));
		reg.findViewById(R.id.next_step_layout).performClick();
		// The same next_step_layout button advances through the phone, code and password steps.
		// Only the visibility of each step's group tells them apart.
		waitForVisible(reg, R.id.regist_input_pwd);
	}

	/**
	 * Casts to EditText, so an id of any other view type throws. setText sends no key events.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void waitForVisible(final Activity activity, final int id) throws Exception {
		waitFor("view " + activity.getResources().getResourceEntryName(id), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	static void waitForFinish(final Activity activity) throws Exception {
		waitFor(activity.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// isFinishing turns true as soon as finish() is called, before the activity is
				// destroyed.
				return activity.isFinishing();
			}
		});
	}

	/** 取出由 from 启动的下一个 cls (跳过其它已启动的界面) */
	static Intent next(Activity from, Class<?> cls) {
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		// fail throws, so the return null below is never reached.
		fail(cls.getSimpleName() + " not started");
		return null;
	}

	@Test
	public void recreatedLoginAndRegisterHoldOneForm() throws Exception {
		ActivityController<ActivityLogin> login = openLogin(launchMain());
		login.get().findViewById(R.id.login_find_pwd).performClick();
		ActivityController<ActivityRegist> regist = Robolectric.buildActivity(ActivityRegist.class,
				next(login.get(), ActivityRegist.class)).setup();
		// recreate() builds a new instance. One child in id_content means the restored fragment
		// was not added a second time.
		assertEquals(1, ((ViewGroup) login.recreate().get().findViewById(R.id.id_content)).getChildCount());
		Activity reg = regist.recreate().get();
		assertEquals(1, ((ViewGroup) reg.findViewById(R.id.id_content)).getChildCount());
		// The recreated screen still shows the find-password title taken from the original intent.
		assertEquals(reg.getString(R.string.find_pass_word), ((TextView) reg.findViewById(R.id.id_regist_title_tv)).getText().toString());
	}
}
