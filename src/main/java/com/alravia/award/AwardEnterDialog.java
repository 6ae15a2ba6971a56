/*
 * Non-cancellable popup for the prize draw that swaps between panels of one layout: share, prize
 * won, no prize, no entries left, and entries remaining. Each show method first calls initLayout
 * to hide the other result panels and set a matching background, then fills its panel and wires
 * its clicks. onClick handles the close icon, the three share targets and the won button.
 * showShare must run before a share tap so shareUrl and shareCallback are set.
 */
package com.alravia.award;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;

import com.alravia.util.ShareSDKHelper;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.hpin.ics.lehuijia.R;

public class AwardEnterDialog extends Dialog implements View.OnClickListener {
	/**
	 * Panel selectors passed to initLayout; any value other than the first four falls to the entry
	 * panel.
	 */
	public static final int SHARE = 1;
	public static final int Result_Get = 2;
	public static final int Result_No = 3; //未抽中
	public static final int ENTER_NO = 4;
	public static final int Enter = 5;
	
	/**
	 * Saved by showShare and read by onClick when a share target is tapped; null until showShare
	 * runs.
	 */
	private PlatformActionListener shareCallback;
	private String shareUrl;
	
	public AwardEnterDialog(Context context) {
		super(context, R.style.Theme_dialog_black);
		setContentView(R.layout.award_enter_dialog);
		// Blocks back-key dismissal, so the close icon and the panel buttons are the ways out.
		setCancelable(false);
		initUI();
	}

	private void initUI() {
		findViewById(R.id.award_enter_close_iv).setOnClickListener(this);
	}
	
	public void showShare(String url, PlatformActionListener callback) {
		shareUrl = url;
		shareCallback = callback;
		// Share targets are wired here, not in initUI, so they respond only once a URL and
		// callback exist.
		findViewById(R.id.award_share_sina_layout).setOnClickListener(this);
		findViewById(R.id.award_share_wx_layout).setOnClickListener(this);
		findViewById(R.id.award_share_wx_moments_layout).setOnClickListener(this);
		
		initLayout(SHARE);
	}
	
	public void showGet(String url, String name) {
		initLayout(Result_Get);
		
		ImageView getiv = (ImageView) findViewById(R.id.award_get_iv);
		// The image loads only with a non-empty URL; otherwise the view keeps what the layout
		// sets.
		if (getiv != null && !Utilities.isEmpty(url)) {
			// Shows the loading drawable while loading, on an empty URI and on failure, and caches
			// on disk only.
			ImageLoader.getInstance().displayImage(url, getiv, new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.lording)
			.showImageForEmptyUri(R.drawable.lording)
			.showImageOnFail(R.drawable.lording)
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build());
		}
		
		TextView gettv = (TextView) findViewById(R.id.award_get_tv);
		gettv.setText(name);
		
		findViewById(R.id.award_get_btn_layout).setOnClickListener(this);
	}
	
	/**
	 * remain is shown as plain text; the share button calls the caller's listener, if any, then
	 * closes the dialog.
	 */
	public void showGetNo(int remain, final View.OnClickListener l) {
		initLayout(Result_No);
		
		findViewById(R.id.award_get_no_share_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (l != null)
					l.onClick(v);
				dismiss();
			}
		});
		
		TextView tv = (TextView) findViewById(R.id.award_get_no_remain_tv);
		tv.setText(remain+"");
	}
	
	public void showEnter(int remain, final View.OnClickListener l) {
		// With remain 3 the entry panel reads "3"; with 0 or less the no-entries panel appears and
		// its share button forwards to l before dismissing.
		if (remain > 0) {
			initLayout(Enter);
			
			TextView tv = (TextView) findViewById(R.id.award_enter_remain_tv);
			tv.setText(remain+"");
		}else{
			initLayout(ENTER_NO);
			
			findViewById(R.id.award_enter_no_share_layout).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (l != null)
						l.onClick(v);
					dismiss();
				}
			});
		}
	}
	
	/**
	 * Hides the four result panels, then shows the one matching type and sets its background
	 * image.
	 */
	private void initLayout(int type) {
		ImageView bg = (ImageView) findViewById(R.id.award_enter_bg_iv);
		
		findViewById(R.id.award_share_layout).setVisibility(View.GONE);
		findViewById(R.id.award_get_layout).setVisibility(View.GONE);
		findViewById(R.id.award_get_no_layout).setVisibility(View.GONE);
		findViewById(R.id.award_enter_no_layout).setVisibility(View.GONE);
		if (type == SHARE) {
			findViewById(R.id.award_share_layout).setVisibility(View.VISIBLE);
			
			bg.setImageResource(R.drawable.award_enter_bg1);
		}else if (type == Result_Get) {
			findViewById(R.id.award_get_layout).setVisibility(View.VISIBLE);
			
			bg.setImageResource(R.drawable.award_enter_bg2);
		}else if (type == Result_No) {
			findViewById(R.id.award_get_no_layout).setVisibility(View.VISIBLE);
			
			bg.setImageResource(R.drawable.award_enter_bg3);
		}else if (type == ENTER_NO) {
			bg.setImageResource(R.drawable.award_enter_bg4);
			findViewById(R.id.award_enter_no_layout).setVisibility(View.VISIBLE);
		}else {
			bg.setImageResource(R.drawable.award_enter_bg5);
			findViewById(R.id.award_enter_layout).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each share tap hands the URL and callback to AwardHelper with a platform constant, then
		// closes the dialog; the won button just closes it.
		switch (v.getId()) {
		case R.id.award_enter_close_iv:
			dismiss();
			break;
		case R.id.award_share_sina_layout:
			AwardHelper.awardShare(getContext(), shareUrl, shareCallback, ShareSDKHelper.Platform_Sina);
			dismiss();
			break;
		case R.id.award_share_wx_layout:
			AwardHelper.awardShare(getContext(), shareUrl, shareCallback, ShareSDKHelper.Platform_wechat);
			dismiss();
			break;
		case R.id.award_share_wx_moments_layout:
			AwardHelper.awardShare(getContext(), shareUrl, shareCallback, ShareSDKHelper.Platform_wemoments);
			dismiss();
			break;
		case R.id.award_get_btn_layout:
			dismiss();
			break;
		default:
			break;
		}
		
	}
}
