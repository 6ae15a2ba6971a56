/*
 * Base class for the app's activities. Each one is added to ActivityManager on create and removed
 * on destroy. It may register with MainHandler to receive server replies through handleCommand,
 * which by default declines them, and it is always unregistered on destroy.
 */
package com.alravia.ui;

import android.app.Activity;
import android.os.Bundle;

import com.alravia.app.ActivityManager;
import com.alravia.net.CommandListener;
import com.alravia.net.MainHandler;
import com.alravia.net.ServerCommand;

/**
 * Activity 基类: 登记到 ActivityManager, 可注册为 MainHandler 的监听, 销毁时注销.
 */
public class BaseActivity extends Activity implements CommandListener {

	/**
	 * 屏幕宽度(像素), 在 onCreate 里取得
	 */
	public static int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every activity created overwrites this shared static value.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		ActivityManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering on destroy stops replies from reaching a finished activity. It runs even
		// if registCommandHander was never called.
		MainHandler.getInstance().disregist(this);
		ActivityManager.getInstance().removeActivity(this);
	}

	/**
	 * 注册监听, 接收服务器返回的命令
	 */
	public void registCommandHander() {
		MainHandler.getInstance().registHandler(this);
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		return false;
	}

	@Override
	public void connectionBroken() {
	}

	@Override
	public void connectionTimeout() {
	}
}
