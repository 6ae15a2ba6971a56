/*
 * Hosts LogisticsFragment in the content container. gotoLogistics does not start the screen
 * itself; it registers LogisticsHelper and sends the request, and the helper opens this activity
 * once a successful reply arrives.
 */
package com.alravia.order;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;

import com.alravia.ui.BaseActivity;
import com.alravia.util.Utilities;

import org.hpin.ics.lehuijia.R;

public class LogisticsActivity extends BaseActivity {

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
		LogisticsFragment fragment = new LogisticsFragment();
		transaction.add(R.id.id_content, fragment);
		transaction.show(fragment);
		transaction.commit();
	}

	public static void gotoLogistics(Context ctx, String orderId) {
		// A null context or an empty order id returns without registering or sending anything.
		if (ctx == null || Utilities.isEmpty(orderId))
			return;

		LogisticsHelper.registCommandHander();
		LogisticsHelper.requestLogistics(ctx, orderId);
	}

}
