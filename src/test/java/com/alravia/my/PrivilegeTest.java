/*
 * Checks binding a privilege code from the my tab. A known code upgrades the user's Store record
 * and shows the benefit and the code on screen. An unknown code is refused with a toast and leaves
 * the record unchanged.
 */
package com.alravia.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alravia.AppHarness;
import com.alravia.home.MainTabActivity;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** 我的特权: 绑定特权码, 无效的码被拒 */
public class PrivilegeTest extends AppHarness {

	/** 我的 → 我的特权, 填上特权码点确认 */
	static Activity bind(String code) throws Exception {
		// bind clicks confirm and returns without waiting for the reply, so each test waits for
		// its own outcome.
		MainTabActivity main = launchMain();
		main.findViewById(R.id.id_tab_bottom_my).performClick();
		idle();
		main.findViewById(R.id.my_privilege_layout).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity privilege = Robolectric.buildActivity(ActivityMy.class, intent).setup().get();
		((EditText) privilege.findViewById(R.id.my_privilege_input_et)).setText(code);
		privilege.findViewById(R.id.my_privilege_ok_tv).performClick();
		return privilege;
	}

	@Test
	public void bindCode() throws Exception {
		Store.User user = loggedInEarlier();
		Activity privilege = bind("VIP2024A");

		waitForText(privilege, "特权会员：商品享95折");
		waitForText(privilege, "VIP2024A");
		// vip_status goes from 0 to 1, and the code is stored exactly as typed.
		assertEquals(1, user.vip_status);
		assertEquals("VIP2024A", user.vip_code);
	}

	@Test
	public void unknownCodeRefused() throws Exception {
		Store.User user = loggedInEarlier();
		Activity privilege = bind("NOSUCHCODE");

		waitFor("the refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "特权码无效".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After the refusal, vip_status stays 0 and the screen shows the input prompt again.
		assertEquals(0, user.vip_status);
		waitForText(privilege, "输入您的特权码");
	}
}
