/*
 * Hosts SignInFragment in the shared activity_regist layout. onCreate sets the layout, then adds a
 * new fragment to id_content in one committed transaction.
 */
package com.alravia.sign;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.alravia.ui.BaseActivity;

import org.hpin.ics.lehuijia.R;

public class SignInActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		SignInFragment fragment = new SignInFragment();
		transaction.add(R.id.id_content, fragment);
		transaction.commit();
	}
}
