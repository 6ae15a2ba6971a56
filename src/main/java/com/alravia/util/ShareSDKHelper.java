/*
 * Opens the one-key share panel with different content. Every method initialises ShareSDK with the
 * given context and builds a fresh OnekeyShare with SSO authorisation turned off. It then fills in
 * some mix of title, text, URL, image or a view to capture and shows the panel. Settings apply
 * only to that one panel.
 */
package com.alravia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralvalor.view.R;

public class ShareSDKHelper {

	//决定用哪个平台进行分享
	public static String Platform_Sina = "SinaWeibo";
	public static String Platform_wechat = "Wechat";
	public static String Platform_wemoments = "WechatMoments";

	public static void showShare(Context ctx) {
		ShareSDK.initSDK(ctx);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("分享");

		// 启动分享GUI
		oks.show(ctx);
	}

	public static void showTextToShare(Context ctx, String text) {
		ShareSDK.initSDK(ctx);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle("分享");
		if (text != null) {
			oks.setText(text);
		}

		// 启动分享GUI
		oks.show(ctx);
	}

	/**
	 * 只截图分享
	 *
	 * @param viewToShare
	 */
	public static void showViewToShare(Context ctx, View viewToShare) {
		ShareSDK.initSDK(ctx);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setViewToShare(viewToShare);

		// 启动分享GUI
		oks.show(ctx);
	}

	public static void showShareUrl(Context ctx, String title, String path, PlatformActionListener callback, 
			String shareType, boolean isSilentShare) {
		ShareSDK.initSDK(ctx);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// Uses the launcher icon as the shared image; a null decode just leaves the image unset.
		Bitmap bmpImage = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher);
		if (bmpImage != null) {
			oks.setBtimap(bmpImage);
		}

		// The title doubles as the share text.
		oks.setText(title);
		oks.setUrl(path);
		oks.setTitle(title);

		oks.setCallback(callback);
		// An empty or null shareType leaves the platform unset.
		if(!Utilities.isEmpty(shareType)){
			oks.setPlatform(shareType);
		}
		// isSilentShare is passed straight through, whereas shareGoods and shareAppUrl always set
		// it to true.
		oks.setSilent(isSilentShare);
		
		// 启动分享GUI
		oks.show(ctx);
	}

	/**
	 * 分享商品截图和链接
	 *
	 * @param viewToShare
	 * @param url
	 */
	public static void shareGoods(Context ctx, View viewToShare, String url, String content) {
		ShareSDK.initSDK(ctx);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setViewToShare(viewToShare);

		// Empty or null content falls back to a fixed promotional line used for both text and
		// title.
		if (Utilities.isEmpty(content)) {
			oks.setText("下载［首创乐惠家］，惊喜多多，服务多多");
			oks.setTitle("下载［首创乐惠家］，惊喜多多，服务多多");
		} else {
			oks.setText(content);
			oks.setTitle(content);
		}

		oks.setUrl(url);
		
		oks.setSilent(true);

		// 启动分享GUI
		oks.show(ctx);
	}

	/**
	 * 分享app地址和图片
	 *
	 * @param ctx
	 * @param url
	 * @param text
	 * @param view
	 */
	public static void shareAppBmpAndUrl(Context ctx, String url, String text, View view) {
		ShareSDK.initSDK(ctx);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// A given view takes precedence; the launcher icon is decoded only when no view is passed.
		if (view != null) {
			oks.setViewToShare(view);
		} else {
			Bitmap bmpImage = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher);
			if (bmpImage != null) {
				oks.setBtimap(bmpImage);
			}
		}

		oks.setText(text);
		oks.setUrl(url);
		oks.setTitle(text);

		// 启动分享GUI
		oks.show(ctx);
	}

	/**
	 * 分享app地址和图片
	 *
	 * @param ctx
	 * @param url
	 * @param bmp
	 */
	public static void shareAppUrl(Context ctx, Bitmap bmp, String url) {
		ShareSDK.initSDK(ctx);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		if (bmp != null) {
			oks.setBtimap(bmp);
		}

		// The URL is appended to the text after a newline and is also set as the link, so it
		// appears twice. For example, url u gives text and title made of the fixed line, a
		// newline, then u.
		String txt = "下载［首创乐惠家］，惊喜多多，服务多多\n" + url;
		oks.setText(txt);
		oks.setUrl(url);
		oks.setTitle(txt);
		
		oks.setSilent(true);

		// 启动分享GUI
		oks.show(ctx);
	}

}
