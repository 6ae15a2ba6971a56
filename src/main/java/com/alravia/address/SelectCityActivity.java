/*
 * Hosts a SelectCityFragment in the shared activity_regist layout. onCreate sets the layout, then
 * adds a new fragment to the id_content container in one committed transaction.
 */
package com.alravia.address;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.alravia.ui.BaseActivity;

import org.hpin.ics.lehuijia.R;

public class SelectCityActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain id_content, because the transaction below adds the fragment
		// there.
		setContentView(R.layout.activity_regist);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		SelectCityFragment fragment = new SelectCityFragment();
		transaction.add(R.id.id_content, fragment);
		transaction.commit();
	}
}
