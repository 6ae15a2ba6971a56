/*
 * Hosts the award announcement screen. On first creation it places one AwardFragement into the
 * id_content container of the activity_regist layout, using the platform fragment manager rather
 * than the support one.
 */
package com.alravia.award;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.alravia.ui.BaseFragmentActivity;

import org.hpin.ics.lehuijia.R;

/**
 * 中奖公告激活展示界面
 */
public class ActivityAward extends BaseFragmentActivity {

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState != null) {
			return;
		}
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		AwardFragement fragment = new AwardFragement();
			// Add and show take effect together when the transaction commits; commit does not run
			// them immediately.
			transaction.add(R.id.id_content, fragment);
			transaction.show(fragment);
		transaction.commit();
	}
}
