/*
 * Keeps a single, lazily created list of live activities so that several screens can be closed at
 * once. BaseActivity adds each activity in onCreate and removes it in onDestroy. popAllActivity
 * finishes everything except MainTabActivity; exitApp finishes all of them and kills the process.
 */
package com.alravia.app;

import android.app.Activity;

import com.alravia.home.MainTabActivity;

import java.util.Stack;

/**
 * 打开中的 Activity 栈, 用于一次关闭多个界面或退出应用
 */
public class ActivityManager {

	private static ActivityManager instance;

	private Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Duplicates are ignored, so an activity is listed at most once and a single
		// removeActivity drops it.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 关闭除主界面(MainTabActivity)以外的所有 Activity
	 */
	public void popAllActivity() {
		// The loop walks down from the most recently added entry, so removing index i never shifts
		// an entry that has not been visited yet.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (!(activity instanceof MainTabActivity)) {
				activityStack.remove(i);
				activity.finish();
			}
		}
	}

	/**
	 * 关闭所有 Activity 并结束进程
	 */
	public void exitApp() {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			activityStack.get(i).finish();
		}
		activityStack.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
