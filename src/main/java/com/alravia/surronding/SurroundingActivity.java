/*
 * Hosts one of three surroundings fragments in R.id.id_content, chosen by a type the caller leaves
 * in MyUser's objMap under SURROUNDINGS_TYPE. SurroundingHelper stores that type just before
 * starting this activity. A missing key or any other value shows the shop list.
 */
package com.alravia.surronding;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.alravia.data.MyUser;
import com.alravia.ui.BaseActivity;
import com.alravia.ui.BaseFragment;

import org.hpin.ics.lehuijia.R;

public class SurroundingActivity extends BaseActivity {
	/**
	 * Type values stored under SURROUNDINGS_TYPE. Any other value, or no key at all, selects
	 * SurroundingFregment.
	 */
	public static final int SURROUNDINGS_SHOP = 1;
	public static final int SURROUNDINGS_SHOP_MAP = 2;
	public static final String SURROUNDINGS_TYPE = "surroundings_type";
	
    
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
		BaseFragment fragment = null; 
		// Stays 0 when no type was left in objMap, which takes the default branch.
		int type = 0;
		if(MyUser.getInstance().objMap.containsKey(SURROUNDINGS_TYPE))
		{
			// The cast expects an Integer; a value of another type throws ClassCastException.
			type = (Integer) MyUser.getInstance().getObjectAndClean(SURROUNDINGS_TYPE);
		}
		switch (type) {
		case SURROUNDINGS_SHOP:
			fragment = new SurroundingShopFregment();
			break;
		case SURROUNDINGS_SHOP_MAP:
			fragment = new SurroundingShopMapFregment();
			break;
		default:
			fragment = new SurroundingFregment();
			break;
		}

		transaction.add(R.id.id_content, fragment);
		transaction.show(fragment);
		transaction.commit();
    }

}
