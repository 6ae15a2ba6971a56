/*
 * Opens a single-field settings editor chosen by the "settingType" Integer that callers put in the
 * MyUser object map. A value of 1 shows the nickname editor and 2 shows the sex editor.
 */
package com.alravia.my;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.alravia.data.MyUser;
import com.alravia.ui.BaseFragmentActivity;

import org.hpin.ics.lehuijia.R;

public class ActivitySettingDetail extends BaseFragmentActivity {
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState != null) {
			return;
		}

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Unlike the "myType" key in ActivityMy, this key is read but not cleared, so the last
		// value stays in the map for the next launch.
		Integer settingType = (Integer) MyUser.getInstance().objMap.get("settingType");
		// If the key is missing, the nickname editor is shown. Any value other than 1 or 2 adds
		// nothing and commits an empty transaction.
		if (settingType != null) {
			if (settingType == 1) {
				SettingNicknameFragement fragment = new SettingNicknameFragement();
				transaction.add(R.id.id_content, fragment);
				transaction.show(fragment);
			} else if (settingType == 2) {
				SettingSexFragement fragment = new SettingSexFragement();
				transaction.add(R.id.id_content, fragment);
				transaction.show(fragment);
			}
		} else {
			SettingNicknameFragement fragment = new SettingNicknameFragement();
			transaction.add(R.id.id_content, fragment);
			transaction.show(fragment);
		}
		
		transaction.commit();
	}
}
