/*
 * Hosts PayKuaiQianFragment in the id_content container of its layout, adding it only on first
 * creation so a recreated activity does not get a second copy.
 */
package com.alravia.pay;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.alravia.ui.BaseActivity;

import org.hpin.ics.lehuijia.R;

public class PayKuaiQianAcitivity extends BaseActivity{
	
	private PayKuaiQianFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kuai_qian);
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState != null) {
			return;
		}
		
		fragment = new PayKuaiQianFragment();
		
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		ft.add(R.id.id_content, fragment);
		// commitAllowingStateLoss lets the add go through even if the activity's state was already
		// saved.
		ft.commitAllowingStateLoss();
		
	}

	
}
