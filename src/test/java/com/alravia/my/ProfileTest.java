/*
 * Drives the profile settings screen end to end under Robolectric. Each test logs in through
 * AppHarness and opens ActivitySetting from the my tab. It then edits values through detail
 * screens, a date dialog or faked activity results. next and openSetting turn the intent a screen
 * just queued into a set-up activity. back waits for a detail screen to finish, then pauses and
 * resumes the settings controller so it shows fresh values. Assertions check both the views and
 * the Store.User record the test got from the harness, so a change must reach the server and not
 * only the screen.
 */
package com.alravia.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alravia.AppHarness;
import com.alravia.home.MainTabActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** The profile settings: nickname, sex, birthday and the avatar. */
public class ProfileTest extends AppHarness {

	/**
	 * Opaque colour painted into the faked cropped picture; reading it back from a pixel of the
	 * head image proves the shown picture is the uploaded one and not an older icon.
	 */
	private static final int GREEN = 0xFF00AA00;

	/**
	 * Takes the next started intent of from, fails unless it targets cls, and builds that activity
	 * through create, start and resume with the intent; a null intent makes getComponent throw, so
	 * something must have been started first.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The settings screen, from the my tab's head. */
	private static ActivityController<ActivitySetting> openSetting() throws Exception {
		MainTabActivity main = launchMain();
		main.findViewById(R.id.id_tab_bottom_my).performClick();
		// Runs pending work from the tab switch before the head layout is clicked.
		idle();
		main.findViewById(R.id.my_head_login_setting_layout).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Returns the controller, not the activity, so callers can later pause and resume or
		// recreate the settings screen.
		return Robolectric.buildActivity(ActivitySetting.class, intent).setup();
	}

	/** Waits until the detail screen closes, then the settings screen comes back. */
	private static void back(final Activity detail, ActivityController<ActivitySetting> setting) throws Exception {
		// Detail screens close themselves after saving; waiting on isFinishing keeps the
		// assertions from running before that happens.
		waitFor("the detail screen closed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		// The pause and resume stand in for returning to the settings screen, giving it the resume
		// it gets on return so it can show the saved values.
		setting.pause().resume();
	}

	@Test
	public void editNicknameSexAndBirthday() throws Exception {
		Store.User user = loggedInEarlier();
		ActivityController<ActivitySetting> controller = openSetting();
		final ActivitySetting setting = controller.get();

		setting.findViewById(R.id.setting_nickname_action).performClick();
		ActivitySettingDetail nick = next(setting, ActivitySettingDetail.class);
		((EditText) nick.findViewById(R.id.setting_input_nickname_et)).setText("翠竹老李");
		nick.findViewById(R.id.setting_nickname_ok_layout).performClick();
		back(nick, controller);
		assertEquals("翠竹老李", ((TextView) setting.findViewById(R.id.setting_nickname_tv)).getText().toString());

		setting.findViewById(R.id.setting_sex_action).performClick();
		ActivitySettingDetail sex = next(setting, ActivitySettingDetail.class);
		// setting_sex_2 is the choice the assertions below expect to show as sex_female and to be
		// stored as 2.
		sex.findViewById(R.id.setting_sex_2).performClick();
		back(sex, controller);
		assertEquals(setting.getString(R.string.sex_female), ((TextView) setting.findViewById(R.id.setting_sex_tv)).getText().toString());

		setting.findViewById(R.id.setting_birth_action).performClick();
		// The birthday is picked in a DatePickerDialog on the settings screen itself, so it is
		// taken from ShadowDialog and no back step is needed.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 here is shown and stored as month 3, with
		// year and day unchanged.
		dialog.updateDate(1988, 2, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForText(setting, "1988/3/5");

		// The server-side record is checked only after all three edits have gone through the
		// screens.
		assertEquals("翠竹老李", user.nick_name);
		assertEquals(2, user.sex);
		assertEquals("1988/3/5", user.birth);
	}

	@Test
	public void changeAvatarUploadsToOss() throws Exception {
		final Store.User user = loggedInEarlier();
		ActivitySetting setting = openSetting().get();
		setting.findViewById(R.id.setting_head_action).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.setting_head_gallery).performClick();
		Intent gallery = shadowOf(setting).getNextStartedActivity();
		// Faking the gallery result with a content Uri makes the settings screen start a second
		// activity, the crop, whose result then carries the bitmap under the data extra.
		shadowOf(setting).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(setting).getNextStartedActivity();
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(GREEN);
		shadowOf(setting).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor("the new icon on the server", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The upload counts as done once the icon is non-empty and differs from the icon
				// on the first users entry of the server's seed data.
				return user.icon.length() > 0 && !user.icon.equals(server.store().seed.optJSONArray("users").optJSONObject(0).optString("icon"));
			}
		});
		// Example: an icon URL ending in /7_x.png gives the name 7_x.png; it must begin with the
		// user id and exist somewhere under the OSS storage dir.
		String name = user.icon.substring(user.icon.lastIndexOf('/') + 1);
		File dir = OSSServiceProvider.getService().getStorageDir();
		assertTrue(name.startsWith(String.valueOf(user.id)));
		assertTrue(find(dir, name));

		// 回到我的页, 重新载入: 头像是上传的那张
		MainTabActivity main = MainTabActivity.instance;
		// Leaving the my tab and coming back makes it load again, so the head image must now come
		// from the new icon.
		main.findViewById(R.id.id_tab_bottom_home).performClick();
		idle();
		main.findViewById(R.id.id_tab_bottom_my).performClick();
		final ImageView head = (ImageView) main.findViewById(R.id.my_head_bg_img);
		waitFor("the uploaded picture on the head", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Drawable shown = head.getDrawable();
				return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) == GREEN;
			}
		});
	}

	/**
	 * Depth-first search for a file with exactly this name below dir. A null listFiles, from a
	 * missing dir or a plain file, counts as not found. The name test runs before isDirectory, so
	 * a directory carrying the name also matches.
	 */
	private static boolean find(File dir, String name) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().equals(name) || files[i].isDirectory() && find(files[i], name)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void recreatedSettingScreensHoldOneForm() throws Exception {
		loggedInEarlier();
		ActivityController<ActivitySetting> controller = openSetting();
		controller.get().findViewById(R.id.setting_nickname_action).performClick();
		ActivityController<ActivitySettingDetail> detail = Robolectric.buildActivity(ActivitySettingDetail.class,
				shadowOf(controller.get()).getNextStartedActivity()).setup();
		// Exactly one child of id_content after recreate; a second one would be a form added again
		// next to the restored one.
		assertEquals(1, ((ViewGroup) detail.recreate().get().findViewById(R.id.id_content)).getChildCount());
		ActivitySetting setting = controller.recreate().get();
		assertEquals(1, ((ViewGroup) setting.findViewById(R.id.id_content)).getChildCount());
		// 重建后选的图片仍交给设置页: 它接着去裁剪
		setting.findViewById(R.id.setting_head_action).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.setting_head_gallery).performClick();
		Intent gallery = shadowOf(setting).getNextStartedActivity();
		shadowOf(setting).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertTrue(shadowOf(setting).getNextStartedActivity() != null);
	}
}
