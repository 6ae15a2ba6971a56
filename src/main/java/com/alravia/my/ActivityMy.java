/*
 * Shows one of several "my" fragments, chosen by an integer that the caller leaves under "myType"
 * in the MyUser singleton before it starts this activity. onCreate reads that key, clears it so a
 * later launch does not reuse it, and adds the matching fragment to id_content. The TYPE_
 * constants are the accepted values.
 */
package com.alravia.my;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.alravia.data.MyUser;
import com.alravia.ui.BaseFragmentActivity;

import org.hpin.ics.lehuijia.R;

public class ActivityMy extends BaseFragmentActivity {

	/**
	 * These are the values expected under "myType". A value that matches none of them commits an
	 * empty transaction, which leaves the container blank.
	 */
	public final static int TYPE_ADVICE = 1;
	public final static int TYPE_MESSAGE = 2;
	public final static int TYPE_POST = 3;
	public final static int TYPE_RESITE_XIEYI = 4;
	public final static int TYPE_MY_EVENT_LIST = 5;
	public final static int TYPE_MY_PRIVILEGE = 6;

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

		// The value is cast and unboxed to int, so the key must hold an Integer when this activity
		// starts. For example, a caller that stores TYPE_POST (3) gets a MyHubPostListFragement.
		int type = (Integer) MyUser.getInstance().getObjectAndClean("myType");
		MyUser.getInstance().objMap.put("myType", null);

		if (type == TYPE_ADVICE) {
			AdviceFragement fragment = new AdviceFragement();
			transaction.add(R.id.id_content, fragment);
			transaction.show(fragment);
		} else if (type == TYPE_MESSAGE) {
			MessageFragement fragment = new MessageFragement();
			transaction.add(R.id.id_content, fragment);
			transaction.show(fragment);
		} else if (type == TYPE_POST) {
			MyHubPostListFragement fragment = new MyHubPostListFragement();
			transaction.show(fragment);
			transaction.add(R.id.id_content, fragment);
		} else if (type == TYPE_RESITE_XIEYI) {
			RegisteXieyiFragement fragment = new RegisteXieyiFragement();
			transaction.add(R.id.id_content, fragment);
			transaction.show(fragment);
		} else if(type==TYPE_MY_EVENT_LIST){
			MyEventListFragment fragment = new MyEventListFragment();
			transaction.add(R.id.id_content, fragment);
			transaction.show(fragment);
		} else if(type==TYPE_MY_PRIVILEGE){
			MyPrivilegeFragement fragment = new MyPrivilegeFragement();
			transaction.add(R.id.id_content, fragment);
			transaction.show(fragment);
		}
		transaction.commit();
	}

}
