/*
 * Parses a hub post with its author, counts, Base64 text, optional action and images, and holds
 * local pending-like and pending-share state. When isWaitingZan or isWaitingShare is set,
 * refreshData or refreshGetShareData applies the result once and clears the flag. copyFromOther
 * updates the changeable display fields from a newer copy, and compareTo sorts posts newest first.
 */
package com.alravia.net.protocol;

import android.content.Context;
import android.view.View;

import com.alravia.util.ShareSDKHelper;
import com.alravia.util.UMengHelper;
import com.alravia.util.Utilities;
import com.ta.utdid2.android.utils.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帖子
 */

public class JsonStructHubPost extends BaseJsonProtocol implements
		Comparable<JsonStructHubPost> {

	public String _id;
	public int user_id;
	public String area_name;// 地区名称
	public String coterie_name;// 社团名称
	public String class_name;// 类名称
	public String color;// 颜色
	public long create_time;// 创建时间
	public String time_difference;// 时间差
	public String user_nick_name;
	public String user_icon;
	public String text;
	public boolean isWaitingZan = false;// 在等待点赞
	public boolean isWaitingShare = false;// 在等待分享
	public int reply_count;
	public int praise_count;
	public boolean praiser;// 点过赞为true
	public boolean participate;// 参与话题为ture
	public List<HubImages> images;
	public String sharUrl;
	/**
	 * This view is handed to the share helper on the next pending refreshGetShareData, then
	 * released.
	 */
	public View shareView;
	public HubAction action;
	
	public static final int ACTION_SIGN=0; //签到
	public static final int ACTION_EXAM=1; //考试

	public JsonStructHubPost(JSONObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * Copies only author display data, counts, the like and participation flags and the action;
	 * id, text, images and create_time stay unchanged, and null input is ignored.
	 */
	public void copyFromOther(JsonStructHubPost newPost) {
		if (newPost != null) {
			this.time_difference = newPost.time_difference;
			this.user_nick_name = newPost.user_nick_name;
			this.user_icon = newPost.user_icon;
			this.reply_count = newPost.reply_count;
			this.praise_count = newPost.praise_count;
			this.participate = newPost.participate;
			this.action = newPost.action;
			this.praiser = newPost.praiser;
		}
	}

	/**
	 * Runs once per pending like: the count rises by one, praiser becomes true and a click event
	 * is logged through UMengHelper; later calls do nothing until the flag is set again.
	 */
	public void refreshData(Context ctx) {
		if (isWaitingZan) {
			isWaitingZan = false;
			praise_count++;
			praiser = true;
			UMengHelper.clickEvent(ctx, "UM_QZSHARE");
		}
	}

	/**
	 * Acts only when a share is pending: it stores the URL, shares it with the post text and
	 * shareView, then drops the view reference.
	 */
	public void refreshGetShareData(Context ctx, String shareUrl) {
		if (isWaitingShare) {
			isWaitingShare = false;
			sharUrl = shareUrl;
			ShareSDKHelper.shareAppBmpAndUrl(ctx, sharUrl, text, shareView);
			shareView = null;
		}
	}

	protected void initJsonBody() {
		super.initJsonBody();
		JSONObject jObject = jsonObject;
		_id = jObject.optString("_id");
		area_name = jObject.optString("area_name");
		coterie_name = jObject.optString("coterie_name");
		class_name = jObject.optString("class_name");
		color = jObject.optString("color");
		create_time = jObject.optLong("create_time");
		time_difference = jObject.optString("time_difference");
		user_nick_name = jObject.optString("user_nick_name");
		user_id = jObject.optInt("user_id");
		user_icon = jObject.optString("user_icon");
		text = jObject.optString("text");
		reply_count = jObject.optInt("reply_count");
		praise_count = jObject.optInt("praise_count");
		praiser = jObject.optBoolean("praiser");
		participate = jObject.optBoolean("participate");// 参与话题

		// 正文为Base64编码
		if (!Utilities.isEmpty(text)) {
			byte[] array = text.getBytes();
			array = Base64.decode(array, 0);
			text = new String(array);
		}
		JSONObject actJobj = jObject.optJSONObject("action");
		if (actJobj != null) {
			// action stays null when the post has none.
			action = new HubAction();
			action.id = actJobj.optInt("id");
			action.type = actJobj.optInt("type");
		}

		images = new ArrayList<HubImages>();
		JSONArray imgArray = jObject.optJSONArray("images");
		if (imgArray != null) {
			for (int i = 0; i < imgArray.length(); i++) {
				HubImages hi = new HubImages();
				hi.init(imgArray.optJSONObject(i));
				images.add(hi);
			}
		}
	}

	public static class HubImages {
		public int id;
		public String url;

		/**
		 * A null element leaves id 0 and url null but is still added to the list.
		 */
		public void init(JSONObject jobj) {
			if (jobj != null) {
				id = jobj.optInt("id");
				url = jobj.optString("url");
			}
		}
	}
	
	public static class HubAction{
		public int type;
		public int id;
		
	}

	// 按创建时间倒序排列
	@Override
	public int compareTo(JsonStructHubPost another) {
		int ret = 0;
		if (another != null) {
			if (create_time < another.create_time) {
				ret = 1;
			} else if (create_time > another.create_time) {
				ret = -1;
			}
		}
		return ret;
	}
}
