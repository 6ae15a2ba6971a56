/*
 * Application class that logs its start and frees the image loader's memory cache when the system
 * runs low. It also offers a static exit helper that reports the process kill to Umeng analytics
 * before logging the user out.
 */
package com.alravia.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alravia.data.MyUser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class MyApplicatoion extends Application implements Thread.UncaughtExceptionHandler {

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(getClass().getSimpleName(), "my app is calling!!");
	}
	
	public static void exitAPP(Context ctx) {
		MobclickAgent.onKillProcess(ctx);  //友盟
		MyUser.getInstance().logOut(ctx);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Clearing is skipped when the loader was never initialized.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 程序崩溃时触发线程   umeng   
		MobclickAgent.onKillProcess(this.getApplicationContext());		
		// Ends the process with status 0 right after reporting to analytics.
		System.exit(0);	
	}
}
