/*
 * Hosts MainTabCommunity in the id_content container of activity_regist. The fragment is added
 * only on a fresh start, so recreation does not stack a second copy on the one already restored.
 */
package com.alravia.community;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.alravia.ui.BaseActivity;

import org.hpin.ics.lehuijia.R;

public class CommunityActivity extends BaseActivity {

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
		MainTabCommunity fragment = new MainTabCommunity();
		transaction.add(R.id.id_content, fragment);
		transaction.commit();
	}
}
