/*
 * Static helpers that build ClientCommand requests for hub server commands and submit them, plus
 * navigation helpers that store arguments in MyUser.objMap and start the activity that reads them.
 * Many requests first call checkLogin. When the user is logged out, checkLogin opens the login
 * screen and returns false, and the request is dropped. None of these methods report the server's
 * answer. The shown detail fragment picks responses up by command id in its handleCommand.
 */
package com.alravia.hub;

import android.content.Context;
import android.content.Intent;

import com.alravia.data.MyUser;
import com.alravia.my.ActivityLogin;
import com.alravia.my.ActivityMy;
import com.alravia.net.ClientCommand;
import com.alravia.net.protocol.JsonStructHub;
import com.alravia.net.protocol.JsonStructHubPost;
import com.alravia.net.protocol.JsonStructHubPostClass;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.util.Utilities;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HubHelper {
	/**
	 * Requires login. The token is sent along with the user id.
	 */
	public static void requestZanHubPost(Context ctx, String topicId) {
		if (HubHelper.checkLogin(ctx)) {
			ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_HUB_ZAN_51008);
			cc.put("topic_id", topicId);
			cc.put("user_id", MyUser.getInstance().getUid());
			cc.put("token", MyUser.getInstance().getToken());
			cc.submit(ctx);
		}
	}

	public static void requestAllHubs(Context ctx) {
		if (HubHelper.checkLogin(ctx)) {
			ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_HUB_ALL_51013);
			cc.put("user_id", MyUser.getInstance().getUid());
			cc.submit(ctx);
		}
	}

	public static void requestAddHub(Context ctx, int coterieId) {
		if (HubHelper.checkLogin(ctx)) {
			ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_HUB_ADD_51001);
			cc.put("coterie_id", coterieId);
			cc.put("user_id", MyUser.getInstance().getUid());
			cc.submit(ctx);
		}
	}

	public static void requestDelHub(Context ctx, int coterieId) {
		if (HubHelper.checkLogin(ctx)) {
			ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_HUB_DELETE_51012);
			cc.put("coterie_id", coterieId);
			cc.put("user_id", MyUser.getInstance().getUid());
			cc.submit(ctx);
		}
	}

	/**
	 * No login check. time_line is added only when timeLine is positive, so 0 sends the request
	 * without it. The page size is fixed at 50.
	 */
	public static void requestHubPostList(Context ctx, int coterieId,
			long timeLine, int direcion) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_HUB_POST_LIST_51004);
		cc.put("coterie_id", coterieId);
		if (timeLine > 0) {
			cc.put("time_line", timeLine);
		}
		cc.put("direction", direcion);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("num", 50);
		cc.submit(ctx);
	}

	/**
	 * No login check, although the request carries the user's token. Paging works like
	 * requestHubPostList.
	 */
	public static void requestMyHubPostList(Context ctx, long timeLine,
			int direcion) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_HUB_MY_51014);
		if (timeLine > 0) {
			cc.put("time_line", timeLine);
		}
		cc.put("direction", direcion);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("token", MyUser.getInstance().getToken());
		cc.put("num", 50);
		cc.submit(ctx);
	}

	/**
	 * Requires login. The caller's name and phone are sent as given.
	 */
	public static void requestHubSign(Context ctx, String name, String phone,
			String topicId, int actionId) {
		if (HubHelper.checkLogin(ctx)) {
			ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_HUB_SIGN_51016);
			cc.put("name", name);
			cc.put("mobile", phone);
			cc.put("topic_id", topicId);
			cc.put("user_id", MyUser.getInstance().getUid());
			cc.put("action_id", actionId);
			cc.put("token", MyUser.getInstance().getToken());
			cc.submit(ctx);
		}
	}

	/**
	 * No login check and no user id. Paging works like requestHubPostList.
	 */
	public static void requestHubReplyList(Context ctx, String topicId,
			long timeLine, int direcion) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_HUB_POST_REPLY_LIST_51005);
		cc.put("topic_id", topicId);
		if (timeLine > 0) {
			cc.put("time_line", timeLine);
		}
		cc.put("direction", direcion);
		cc.put("num", 50);
		cc.submit(ctx);
	}

	/**
	 * Requires login and a non-empty topicId. The text is Base64-encoded before sending. The
	 * sender fields come from the current user, and the recipient fields come from the caller; the
	 * detail fragment passes either the post author or a tapped reply's author.
	 */
	public static void requestHubPostReply(Context ctx, String topicId,
			int toUserid, String toUserNickname, String content) {
		if (HubHelper.checkLogin(ctx) && !Utilities.isEmpty(topicId)) {
			content = Utilities.encodeByBase64(content);
			ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_HUB_REPLY_51007);
			cc.put("topic_id", topicId);
			cc.put("reply_user_id", MyUser.getInstance().getUid());
			cc.put("reply_user_nick_name", MyUser.getInstance().getNikeName());
			cc.put("reply_user_icon", MyUser.getInstance().getHeadIconPath());
			cc.put("to_user_id", toUserid);
			cc.put("to_user_nick_name", toUserNickname);
			cc.put("text", content);
			cc.put("token", MyUser.getInstance().getToken());
			cc.submit(ctx);
		}
	}

	/**
	 * Unlike the list requests, time_line is sent even when it is zero or negative. The page size
	 * here is 30.
	 */
	public static void requestHubMessage(Context ctx, long timeLine,
			int direcion) {
		if (HubHelper.checkLogin(ctx)) {
			ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_HUB_MY_MESSAGE_51011);
			cc.put("user_id", MyUser.getInstance().getUid());
			cc.put("num", 30);
			cc.put("token", MyUser.getInstance().getToken());
			cc.put("time_line", timeLine);
			cc.put("direction", direcion);
			cc.submit(ctx);
		}
	}

	/**
	 * No login check. The detail fragment calls this from onResume, including when the user is
	 * logged out.
	 */
	public static void requestHubPostInfo(Context ctx, String topicId) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_HUB_POST_INFO_51015);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("topic_id", topicId);
		cc.submit(ctx);
	}

	public static void requestHubClass(Context ctx) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_HUB_POST_CLASS_50004);
		cc.submit(ctx);
	}

	/**
	 * No login check. A null postClass sends class_id 0 and an empty class_name. The text is
	 * Base64-encoded.
	 */
	public static void requestSendHubPost(Context ctx,
			JsonStructHubPostClass postClass, int coterieId, String content,
			Collection<String> urls) {
		try {
			ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_HUB_SEND_51006);
			if (postClass != null) {
				cc.put("class_id", postClass._id);
				cc.put("class_name", postClass.name);
			}else{
				cc.put("class_id", 0);
				cc.put("class_name","");
			}
			content = Utilities.encodeByBase64(content);
			cc.put("coterie_id", coterieId);
			cc.put("text", content);
			cc.put("user_id", MyUser.getInstance().getUid());
			cc.put("user_nick_name", MyUser.getInstance().getNikeName());
			cc.put("user_icon", MyUser.getInstance().getHeadIconPath());
			cc.put("token", MyUser.getInstance().getToken());
			JSONArray array = new JSONArray();
			// Image ids count only non-empty urls, starting at 1. For example, urls "a", "", "b"
			// give ids 1 and 2. With no urls an empty array is still sent.
			if (urls != null && urls.size() > 0) {
				JSONObject jobj;
				int i = 1;
				for (String url : urls) {
					if (!Utilities.isEmpty(url)) {
						jobj = new JSONObject();
						jobj.put("id", i);
						jobj.put("url", url);
						i++;
						array.put(jobj);
					}
				}
			}
			cc.put("image", array);
			cc.submit(ctx);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a null ctx this returns false without opening the login screen.
	 */
	public static boolean checkLogin(Context ctx) {
		if (MyUser.getInstance().isLogin()) {
			return true;
		}
		if (ctx != null) {
			ctx.startActivity(new Intent(ctx, ActivityLogin.class));
		}
		return false;
	}

	/**
	 * Does nothing unless showHub is set and myHubs has at least one entry. The values are handed
	 * over through objMap, not the Intent.
	 */
	public static void gotoHubPostList(Context ctx, JsonStructHub showHub,
			List<JsonStructHub> myHubs) {
		if (showHub != null && myHubs != null && myHubs.size() > 0) {
			MyUser.getInstance().objMap.put("myHubSelected", showHub);
			MyUser.getInstance().objMap.put("myHubList", myHubs);
			MyUser.getInstance().objMap.put("hubType", ActivityHub.HubPostList);
			ctx.startActivity(new Intent(ctx, ActivityHub.class));
		}
	}

	public static void gotoSign(Context ctx, JsonStructHubPost data) {
		if (checkLogin(ctx)) {
			if (data != null) {
				MyUser.getInstance().objMap.put("HubSignInfo", data);
				MyUser.getInstance().objMap.put("hubType", ActivityHub.HubSign);
				ctx.startActivity(new Intent(ctx, ActivityHub.class));
			}
		}
	}

	/**
	 * There is no login check, and post may be null; only postId must be non-empty.
	 * HubDetailFragement.initUI reads HubDetailInfo, HubDetailId and HubDetailShowInputEt and
	 * clears them.
	 */
	public static void gotoHubDetail(Context ctx, JsonStructHubPost post,
			String postId, boolean showInputEt) {
		if (!Utilities.isEmpty(postId)) {
			MyUser.getInstance().objMap.put("HubDetailInfo", post);
			MyUser.getInstance().objMap.put("HubDetailId", postId);
			MyUser.getInstance().objMap.put("HubDetailShowInputEt", showInputEt);
			MyUser.getInstance().objMap.put("hubType", ActivityHubInput.HubDetail);
			ctx.startActivity(new Intent(ctx, ActivityHubInput.class));
		}
	}

	public static void gotoSendHubPost(Context ctx, int coterieId) {
		if (checkLogin(ctx)) {
			MyUser.getInstance().objMap.put("HubSendCoterieId", coterieId);
			MyUser.getInstance().objMap.put("hubType", ActivityHubInput.HubSend);
			ctx.startActivity(new Intent(ctx, ActivityHubInput.class));
		}
	}

	public static void gotoHubMyMessage(Context ctx) {
		if (checkLogin(ctx)) {
			MyUser.getInstance().objMap.put("myType", ActivityMy.TYPE_MESSAGE);
			ctx.startActivity(new Intent(ctx, ActivityMy.class));
		}
	}

	public static void gotoHubMyPost(Context ctx) {
		if (checkLogin(ctx)) {
			MyUser.getInstance().objMap.put("myType", ActivityMy.TYPE_POST);
			ctx.startActivity(new Intent(ctx, ActivityMy.class));
		}
	}
	/**
	 * Returns true when a request was submitted, that is when postId is non-empty. It does not
	 * tell whether the server answered successfully.
	 */
	public static boolean requestShareUrl(Context ctx, String postId) {
		boolean sucess = false;
		if (!Utilities.isEmpty(postId)) {
			ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_HUB_SHARE_URL_60008);
			cc.put("topic_id", postId);
			cc.submit(ctx);
			sucess = true;
		}
		return sucess;
	}
}
