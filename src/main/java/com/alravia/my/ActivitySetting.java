/*
 * Hosts the settings screen in a single SettingFragement and passes activity results on to it. The
 * fragment reference is kept in a field, so results can reach it. The field is set either by
 * creating a new fragment or, after recreation, by looking up the fragment restored into
 * id_content.
 */
package com.alravia.my;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.alravia.ui.BaseFragmentActivity;

import org.hpin.ics.lehuijia.R;

public class ActivitySetting extends BaseFragmentActivity {

	private SettingFragement settingFragment;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState != null) {
			settingFragment = (SettingFragement) getFragmentManager().findFragmentById(R.id.id_content);
			return;
		}

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		settingFragment = new SettingFragement();
		transaction.add(R.id.id_content, settingFragment);
		transaction.show(settingFragment);
		transaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are dropped. All other results go to the fragment's two-argument
		// onActivityResult, which does not receive the result code.
		if (resultCode != RESULT_CANCELED) {
			if (settingFragment != null) {
				settingFragment.onActivityResult(requestCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
