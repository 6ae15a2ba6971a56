/*
 * Drives the address screens through the real activities and checks results by querying the test
 * server directly. The helpers walk from the My tab to the address list and from a clicked view to
 * the editor, and fill the three required fields. The tests add an address, edit it across a
 * recreate, and see an empty name rejected.
 */
package com.alravia.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alravia.AppHarness;
import com.alravia.home.MainTabActivity;

import java.util.concurrent.Callable;

import org.hpin.ics.lehuijia.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** 收货地址: 新增, 修改, 空的必填项被拒 */
public class AddressTest extends AppHarness {

	static JSONArray addresses(int uid) throws Exception {
		// Reads the user's addresses straight from the server's dispatcher, so assertions see what
		// the app actually saved.
		return server.dispatch(30030008, new JSONObject().put("user_id", uid)).getJSONArray("data");
	}

	/** 我的 → 收货地址 */
	static ActivityController<AddressActivity> openAddresses(MainTabActivity main) throws Exception {
		main.findViewById(R.id.id_tab_bottom_my).performClick();
		// Idling lets the My tab's views be shown before the address entry is looked up.
		idle();
		main.findViewById(R.id.my_address_action).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(AddressActivity.class, intent).setup();
	}

	/** 点 view, 打开它启动的地址编辑页 */
	static ActivityController<NewAdressActivity> openEditor(Activity from, int viewId) {
		from.findViewById(viewId).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails fast if the clicked view launched something other than the editor.
		assertEquals(NewAdressActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(NewAdressActivity.class, intent).setup();
	}

	static void fill(Activity editor, String name, String mobile, String detail) {
		((EditText) editor.findViewById(R.id.address_receive_et)).setText(name);
		((EditText) editor.findViewById(R.id.address_mobile_et)).setText(mobile);
		((EditText) editor.findViewById(R.id.address_address_info_et)).setText(detail);
	}

	@Test
	public void addAndEditAddress() throws Exception {
		final Store.User user = loggedInEarlier();
		ActivityController<AddressActivity> list = openAddresses(launchMain());

		final Activity editor = openEditor(list.get(), R.id.new_address_layout).get();
		fill(editor, "王小明", "13900001111", "3幢2单元501");
		editor.findViewById(R.id.address_save).performClick();
		// Both halves matter: the server holds exactly one address, and the editor has closed.
		waitFor("the new address saved and the editor closed", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return addresses(user.id).length() == 1 && editor.isFinishing();
			}
		});
		JSONObject saved = addresses(user.id).getJSONObject(0);
		assertEquals("13900001111", saved.getString("mobile"));
		// fill sets no community, so the saved one must come from the user's current community.
		assertEquals("桂花苑", saved.getString("community"));

		// 回到列表, 它重新取地址; 点 "编辑" 改收货人
		list.pause().resume();
		waitForText(list.get(), "王小明");
		// 编辑中转屏重建: 仍是一份表单, 仍改这条地址
		final Activity edit = openEditor(list.get(), R.id.address_edit).recreate().get();
		assertEquals(1, ((android.view.ViewGroup) edit.findViewById(R.id.id_content)).getChildCount());
		assertEquals("王小明", ((EditText) edit.findViewById(R.id.address_receive_et)).getText().toString());
		((EditText) edit.findViewById(R.id.address_receive_et)).setText("王大明");
		edit.findViewById(R.id.address_save).performClick();
		waitFor("the edited name on the server", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return "王大明".equals(addresses(user.id).getJSONObject(0).getString("name")) && edit.isFinishing();
			}
		});
		// Still one address, so saving the edit updated the existing entry instead of adding
		// another.
		assertEquals(1, addresses(user.id).length());
	}

	@Test
	public void emptyNameRefused() throws Exception {
		Store.User user = loggedInEarlier();
		ActivityController<AddressActivity> list = openAddresses(launchMain());
		Activity editor = openEditor(list.get(), R.id.new_address_layout).get();
		fill(editor, "", "13900001111", "3幢2单元501");

		editor.findViewById(R.id.address_save).performClick();
		idle();
		assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		// The extra half second and idle give any request the app might have sent time to reach
		// the server, so an empty list shows none was sent.
		Thread.sleep(500);
		idle();
		assertEquals(0, addresses(user.id).length());
	}
}
