/*
 * Hosts the login screen: on first creation it places a LoginFragement in the id_content
 * container, and each time the activity comes back to the foreground it closes itself if the
 * shared MyUser singleton now reports a logged-in user.
 */
package com.alravia.my;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.alravia.data.MyUser;
import com.alravia.ui.BaseFragmentActivity;

import org.hpin.ics.lehuijia.R;

public class ActivityLogin extends BaseFragmentActivity{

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
		
		LoginFragement fragment = new LoginFragement();
		transaction.add(R.id.id_content, fragment);
		transaction.show(fragment);
		transaction.commit();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// If the user became logged in while another activity was on top, such as the registration
		// screen started from here, this login screen is no longer needed.
		if(MyUser.getInstance().isLogin()){
			finish();
		}
	}
}
