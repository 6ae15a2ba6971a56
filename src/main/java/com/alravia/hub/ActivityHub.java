/*
 * Opens one hub screen, chosen by the "hubType" value in MyUser.objMap. HubPostList opens the post
 * list, HubSign opens the sign screen with a resizing window, and any other value, including a
 * missing one, opens AddHubFragement.
 */
package com.alravia.hub;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.WindowManager;

import com.alravia.data.MyUser;
import com.alravia.ui.BaseFragmentActivity;

import org.hpin.ics.lehuijia.R;

public class ActivityHub extends BaseFragmentActivity {

	public static final int AddHub = 0;
	public static final int HubPostList = 1;
	public static final int HubSign = 2;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		final FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment = null;
		// The stored value must be an Integer or absent; any other type throws ClassCastException
		// here.
		Integer type = (Integer)MyUser.getInstance().objMap.get("hubType");
		
		if (type != null && type ==HubPostList){
			fragment = new HubPostListFragement();
		}else if (type != null && type ==HubSign){
			// The window resizes when the keyboard opens, so the sign screen's inputs stay in
			// view.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			fragment = new HubSignFragement();
		}else {
			fragment = new AddHubFragement();
		}

		// a recreated activity gets its fragment back from the FragmentManager
		if (fragment != null && savedInstanceState == null) {
			transaction.add(R.id.id_content, fragment);
			transaction.show(fragment);
		}
		// The transaction is committed even when nothing was added, which happens on recreation.
		transaction.commit();
	}
}
