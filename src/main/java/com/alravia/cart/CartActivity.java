/*
 * Shows the cart screen by inflating its layout and, on a fresh start only, placing a
 * MainTabCartFragment into the id_content container.
 */
package com.alravia.cart;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.alravia.ui.BaseActivity;

import org.hpin.ics.lehuijia.R;

public class CartActivity extends BaseActivity {

	private MainTabCartFragment mainTabCart;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_layout);
		// A recreated activity gets its cart fragment back from the saved state.
		if (savedInstanceState == null) {
			initUI();
		}
	}

	private void initUI() {
		mainTabCart = new MainTabCartFragment();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The add puts the fragment in id_content, and commit schedules the transaction rather
		// than running it immediately.
		fragmentTransaction.add(R.id.id_content, mainTabCart);
		fragmentTransaction.commit();
	}
}
