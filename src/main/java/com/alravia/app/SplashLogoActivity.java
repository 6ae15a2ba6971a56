/*
 * Splash screen that sets up analytics, then waits two seconds on a timer before moving on. The
 * timer task posts a message to a main-thread handler. The handler opens the guide when the user
 * object says it is needed, clearing saved cart data and saving the version, or opens the main
 * tabs otherwise, then finishes. Pausing cancels the pending task and resuming schedules a fresh
 * one, so the wait restarts; destroy cancels the timer.
 */
package com.alravia.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alravia.data.MyCart;
import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.ui.BaseActivity;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.hpin.ics.lehuijia.R;

public class SplashLogoActivity extends BaseActivity {
	/**
	 * One Timer serves every scheduled task; once cancelled in onDestroy it cannot schedule again.
	 */
	private final Timer timer = new Timer();
	private TimerTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initYoumeng();
		setContentView(R.layout.activity_splash_logo);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 离开后回来, 重新计时 2 秒
		if (task == null) {
			init();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling and clearing the task lets onResume see that a new wait must be scheduled.
		task.cancel();
		task = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	private void initYoumeng() {
		///友盟统计设置
		MobclickAgent.openActivityDurationTrack(false);  //禁止默认的页面统计方式
		MobclickAgent.updateOnlineConfig( this );     //发送策略定义
		AnalyticsConfig.enableEncrypt(true); //加密日志信息  
	}
	private Handler handler =new Handler() {  
        @Override  
        public void handleMessage(Message msg) {         	
        	// Runs on the main thread because the handler was created there, so starting
        	// activities here is allowed.
        	if (MyUser.getInstance().isNeedShowGuide(getApplicationContext())) {
        		//清除购物车数据
        		MyCart.getInstance().clearCartSP(SplashLogoActivity.this);
				Intent intent = new Intent(SplashLogoActivity.this, GuideActivity.class);
				startActivity(intent);
                // The version is saved only on the guide path, after the guide activity is
                // started.
                MyUser.getInstance().saveVersion(SplashLogoActivity.this);
			}else{
	        		Intent intent = new Intent(SplashLogoActivity.this,MainTabActivity.class);
	        		startActivity(intent);
			}
        	finish();
        	super.handleMessage(msg);
        }  
	}; 
	
	private void init() {
        task = new TimerTask() {  
        		@Override  
        		public void run() {  
        			Message message = new Message();  
        			message.what = 1;  
        			handler.sendMessage(message);  
        		}
        };  
        // Fires once after 2000 ms on the timer's background thread, hence the hand-off to the
        // handler.
        timer.schedule(task,2000);  //2秒后跳转
		
	} 
}
