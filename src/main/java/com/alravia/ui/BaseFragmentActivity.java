package com.alravia.ui;

import android.app.Activity;
import android.os.Bundle;

import com.alravia.app.ActivityManager;

/**
 * 承载 Fragment 的 Activity 基类, 登记到 ActivityManager 以便退出时一并关闭.
 */
public class BaseFragmentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().removeActivity(this);
	}
}
