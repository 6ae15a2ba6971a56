/*
 * Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare.OnekeyShare). It takes the
 * share's content; show() sends it to no network and answers the listener as the chosen platform
 * would after a share that went through: onComplete, with the content in the result map, on the
 * main thread.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	private HashMap<String, Object> content = new HashMap<String, Object>();
	private PlatformActionListener callback;
	private String platform;

	// 没有授权页面，无需处理
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		content.put("title", title);
	}

	public void setText(String text) {
		content.put("text", text);
	}

	public void setUrl(String url) {
		content.put("url", url);
	}

	// 截图分享的view
	public void setViewToShare(View view) {
		content.put("view", view);
	}

	public void setBtimap(Bitmap bmp) {
		content.put("bitmap", bmp);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	// 不显示编辑页面，静默与否都一样
	public void setSilent(boolean silent) {
	}

	public void show(Context ctx) {
		// With no callback set, show() does nothing at all, unlike ShareSDK's OnekeyShare, which
		// still opens the share flow and shares.
		if (callback == null) {
			return;
		}
		final PlatformActionListener listener = callback;
		final Platform plat = new Platform(platform);
		final HashMap<String, Object> res = new HashMap<String, Object>(content);
		// 平台分享完成后回调
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(plat, Platform.ACTION_SHARE, res);
			}
		});
	}
}
