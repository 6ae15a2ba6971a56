/*
 * Checks that login and registration turn away input that breaks the local rules before any
 * request goes out: a five-character password, and a ten-digit number that starts with 2. Both
 * tests drive the screens through AccountTest's helpers. Each reads the outcome from the latest
 * toast.
 */
package com.alravia.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.alravia.AppHarness;
import com.alravia.data.MyUser;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 登录与注册的输入规则 (Utilities.checkPwd / isMobile): 不合规则时界面拒绝, 不发请求 */
public class AccountRulesTest extends AppHarness {

	@Test
	public void loginRefusesAPasswordOutOfRule() throws Exception {
		Activity login = AccountTest.openLogin(launchMain()).get();
		// logIn only fills the two fields and clicks, and it does not wait. So the refusal must
		// already show once the click returns.
		AccountTest.logIn(login, DEMO_MOBILE, "12345");

		assertEquals(login.getString(R.string.pwd_error_tip), ShadowToast.getTextOfLatestToast());
		// The screen stays open and MyUser holds no session, which is how the test sees that no
		// login happened.
		assertFalse(login.isFinishing());
		assertFalse(MyUser.getInstance().isLogin());
	}

	@Test
	public void registrationRefusesANumberThatIsNotAMobile() throws Exception {
		Activity login = AccountTest.openLogin(launchMain()).get();
		login.findViewById(R.id.login_regist).performClick();
		Activity reg = Robolectric.buildActivity(ActivityRegist.class,
				AccountTest.next(login, ActivityRegist.class)).setup().get();
		AccountTest.type(reg, R.id.regist_input_phone_num_et, "2391234567");
		reg.findViewById(R.id.next_step_layout).performClick();

		assertEquals(reg.getString(R.string.please_input_right_phone_num), ShadowToast.getTextOfLatestToast());
		// With no dialog, the number never reached the send-code confirmation that passCode clicks
		// through in AccountTest.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
