/*
 * Static entry points for the lottery screen. One group checks the context and content, then
 * builds and shows an AwardRuleDialog or AwardEnterDialog variant. The other group builds
 * ClientCommand requests keyed by ProtocolCMD ids and submits them; AwardFragement.handleCommand
 * handles the replies to those ids. gotoAward hands the lottery id to the screen through MyUser's
 * object map under awardTotteryId, which the fragment reads back in onCreate.
 */
package com.alravia.award;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;

import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.util.ShareSDKHelper;
import com.alravia.util.Utilities;

public class AwardHelper {
	/**
	 * 显示抽奖规则
	 * 
	 * @param ctx
	 * @param des
	 */
	public static void showAwradRuleDialog(Context ctx, String des) {
		// An empty rule text opens no dialog, so a tap on the rule icon then does nothing.
		if (ctx == null || Utilities.isEmpty(des))
			return;

		AwardRuleDialog dialog = new AwardRuleDialog(ctx, des);
		dialog.show();
	}

	/**
	 * 奖品一览
	 * 
	 * @param ctx
	 * @param des
	 */
	public static void showAwardRewardListDialog(Context ctx, String des) {
		if (ctx == null || Utilities.isEmpty(des))
			return;

		AwardRuleDialog dialog = new AwardRuleDialog(ctx, des);
		dialog.setType(AwardRuleDialog.Reward);
		dialog.show();
	}

	/**
	 * 我的奖品
	 * 
	 * @param ctx
	 * @param des
	 */
	public static void showAwardMy(Context ctx, String des) {
		// des is not checked here, so an empty list still opens the dialog, and setType(My) shows
		// its empty-prize layout.
		if (ctx == null)
			return;

		AwardRuleDialog dialog = new AwardRuleDialog(ctx, des);
		dialog.setType(AwardRuleDialog.My);
		dialog.show();
	}

	/**
	 * 显示分享弹出框
	 * 
	 * @param ctx
	 * @param url
	 * @param callback
	 */
	public static void showShareDialog(Context ctx, String url,
			PlatformActionListener callback) {
		// An empty share URL returns without a dialog; a loading dialog opened by the caller is
		// not closed here.
		if (ctx == null || Utilities.isEmpty(url))
			return;

		AwardEnterDialog dialog = new AwardEnterDialog(ctx);
		dialog.showShare(url, callback);
		dialog.show();
	}

	/**
	 * 显示中奖弹出框
	 * 
	 * @param ctx
	 * @param imgUrl
	 * @param name
	 */
	public static boolean showGetDialog(Context ctx, String imgUrl, String name) {
		// && binds before ||, so this returns false only for a null context or when both image URL
		// and name are empty. A name alone is enough to show the win dialog.
		if (ctx == null || Utilities.isEmpty(imgUrl) && Utilities.isEmpty(name))
			return false;

		AwardEnterDialog dialog = new AwardEnterDialog(ctx);
		dialog.showGet(imgUrl, name);
		dialog.show();
		return true;
	}

	public static void showGetNoDialog(Context ctx, int remain,
			View.OnClickListener listener) {
		if (ctx == null)
			return;

		AwardEnterDialog dialog = new AwardEnterDialog(ctx);
		dialog.showGetNo(remain, listener);
		dialog.show();
	}

	/**
	 * 显示进入界面弹出框
	 * 
	 * @param ctx
	 * @param remain
	 * @param listener
	 */
	public static void showEnterDialog(Context ctx, int remain,
			View.OnClickListener listener) {
		if (ctx == null)
			return;

		AwardEnterDialog dialog = new AwardEnterDialog(ctx);
		dialog.showEnter(remain, listener);
		dialog.show();
	}

	/**
	 * 跳转到抽奖界面
	 * 
	 * @param ctx
	 * @param TotteryId
	 */
	public static void gotoAward(Context ctx, int TotteryId) {
		if (ctx == null)
			return;
		// The key must match the one read in AwardFragement.onCreate.
		MyUser.getInstance().objMap.put("awardTotteryId", TotteryId);
		Intent intent = new Intent(ctx, ActivityAward.class);
		ctx.startActivity(intent);
	}

	/**
	 * 获取抽奖界面数据
	 * 
	 * @param ctx
	 * @param TotteryId
	 */
	public static void requestAwardInfo(Context ctx, int TotteryId) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_AWARD_INFO_60004);
		// Only this request also carries the token; the others send just the user id and the
		// lottery id.
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("token", MyUser.getInstance().getToken());
		cc.put("tottery_id", TotteryId);
		cc.submit(ctx);
	}

	/**
	 * 获取我的奖品
	 * 
	 * @param ctx
	 * @param TotteryId
	 */
	public static void requestMyAward(Context ctx, int TotteryId) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_AWARD_MY_60007);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("tottery_id", TotteryId);
		cc.submit(ctx);
	}

	/**
	 * 分享成功，获取额外抽奖机会
	 * 
	 * @param ctx
	 * @param TotteryId
	 */
	public static void requestAwardShare(Context ctx, int TotteryId) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_AWARD_SHARD_60006);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("tottery_id", TotteryId);
		cc.submit(ctx);
	}

	/**
	 * 抽奖
	 * 
	 * @param ctx
	 * @param TotteryId
	 */
	public static void requestAward(Context ctx, int TotteryId) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_AWARD_60005);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("tottery_id", TotteryId);
		cc.submit(ctx);
	}

	/**
	 * 分享调用
	 * 
	 * @param ctx
	 * @param url
	 * @param callback
	 * @param platform
	 *            平台，带入具体平台，直接跳转不显示平台对话框
	 */
	public static void awardShare(Context ctx, String url,
			PlatformActionListener callback, String platform) {
		// Fixed title used for every award share; platform is passed through unchanged.
		String title = "下载［安居宝］，惊喜多多，服务多多";
		ShareSDKHelper.showShareUrl(ctx, title, url, callback, platform, true);
	}
}
