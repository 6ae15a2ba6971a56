/*
 * Hosts ShopListFragment in the id_content container of activity_regist. The fragment is added
 * only on a fresh start, because a recreated activity already has it back.
 */
package com.alravia.daojia;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.alravia.ui.BaseActivity;

import org.hpin.ics.lehuijia.R;

public class ShopListActivity extends BaseActivity {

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
		ShopListFragment fragment = new ShopListFragment();
		transaction.add(R.id.id_content, fragment);
		transaction.commit();
	}
}
