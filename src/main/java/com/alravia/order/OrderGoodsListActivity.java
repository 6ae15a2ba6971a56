/*
 * Shows OrderGoodsListFragment as the whole screen. The fragment reads its order number or
 * supplier id from MyUser's object map, so callers store it there before starting this activity.
 */
package com.alravia.order;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.alravia.ui.BaseActivity;

import org.hpin.ics.lehuijia.R;

/**
 * Hosts OrderGoodsListFragment in id_content. A recreated activity gets it back from the saved state.
 */
public class OrderGoodsListActivity extends BaseActivity{
	private OrderGoodsListFragment frament;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_goods_list);
		// Adding again on restore would put a second fragment into id_content; frament then stays
		// null.
		if (savedInstanceState == null) {
			initUI();
		}
	}

	private void initUI(){
		frament = new OrderGoodsListFragment();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.add(R.id.id_content,frament);
		fragmentTransaction.commit();
	}
}
