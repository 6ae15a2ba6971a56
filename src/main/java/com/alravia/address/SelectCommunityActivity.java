/*
 * Hosts a SelectCommunityFragment in the id_content container and sends the hardware back key to
 * the fragment's goBack, so back follows the same exit rules as the on-screen back button.
 */
package com.alravia.address;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alravia.ui.BaseActivity;

import org.hpin.ics.lehuijia.R;

public class SelectCommunityActivity extends BaseActivity{

	private SelectCommunityFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_commnunity);
		
		fragment = new SelectCommunityFragment();
		
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.id_content, fragment);
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(fragment != null)
				fragment.goBack();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
}
