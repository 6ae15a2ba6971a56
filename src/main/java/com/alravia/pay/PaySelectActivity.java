/*
 * Hosts PaySelectFragment in activity_regist and keeps a reference to it so the fragment can be
 * reached after the Alipay step returns.
 */
package com.alravia.pay;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.alravia.ui.BaseActivity;

import org.hpin.ics.lehuijia.R;

public class PaySelectActivity extends BaseActivity {

	private PaySelectFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

		fragment = new PaySelectFragment();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.id_content, fragment);
		transaction.commit();
	}

	// PayAlipay 支付宝返回后调用
	public PaySelectFragment getFrament() {
		return fragment;
	}
}
