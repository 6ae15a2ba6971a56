/*
 * Shows the registration screen by adding a RegisterFragment to id_content on first creation.
 * LoginFragement starts this activity for both the sign-up and find-password links, and first sets
 * the "isRegist" entry in MyUser to tell them apart.
 */
package com.alravia.my;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.alravia.ui.BaseFragmentActivity;

import org.hpin.ics.lehuijia.R;

public class ActivityRegist extends BaseFragmentActivity {

	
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
		
		RegisterFragment fragment = new RegisterFragment();
		transaction.add(R.id.id_content, fragment);
		transaction.show(fragment);
		transaction.commit();
	}

}
