/*
 * Shows one hub post with its replies and a reply input, and sends new replies. The post and its
 * id arrive through MyUser.objMap, which initUI reads and then clears. onResume requests the post
 * info whenever the login state differs from the one last seen. Server responses come back by
 * command id in handleCommand: post info fills or updates post and calls init, a reply list is
 * appended to replyLv, and a successful reply makes the list fetch newer replies. Tapping a reply
 * puts a "回复nick: " label in the input and sets the recipient, and onClick strips that label
 * before sending.
 */
package com.alravia.hub;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructHubPost;
import com.alravia.net.protocol.JsonStructHubReply;
import com.alravia.net.protocol.Json_51005_Hub_Post_Reply_List;
import com.alravia.net.protocol.Json_51007_Hub_Reply;
import com.alravia.net.protocol.Json_51015_Hub_Post_Info;
import com.alravia.net.protocol.Json_60008_Hub_Share;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.UMengHelper;
import com.alravia.util.Utilities;
import com.ralvalor.view.emojicon.EmojiconEditText;

import java.util.List;

import org.hpin.ics.lehuijia.R;

public class HubDetailFragement extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Makes the analytics click event fire only on the first reply-list response, whether or not
	 * it succeeded.
	 */
	private boolean hasInited = false;

	private View mView;

	private HubPostReplyListView replyLv;

	private TextView nameTv;

	private EmojiconEditText contentEt;

	/**
	 * Label that onItemClick last put at the start of the input; it stays empty until a reply is
	 * tapped.
	 */
	private String contentTo = "";

	private InputHelper mInputHelper;

	private String postId;
	private boolean defaultShowInputEt;
	private JsonStructHubPost post;
	/**
	 * Recipient of the next reply: set by onItemClick, or reset to the post author in onClick when
	 * the input no longer starts with contentTo.
	 */
	private int toUserId;
	private String toUserName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registCommandHander();
		setRetainInstance(true);
		// start inverted so the first onResume always requests the post info
		isLogin = !MyUser.getInstance().isLogin();
	}

	/**
	 * The field initializer runs at construction, before onCreate, so the inverted value set in
	 * onCreate is the one onResume sees.
	 */
	private boolean isLogin = false;

	@Override
	public void onResume() {
		super.onResume();
		if (isLogin != MyUser.getInstance().isLogin()) {
			isLogin = MyUser.getInstance().isLogin();
			HubHelper.requestHubPostInfo(getActivity(), postId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.hub_post_detail_layout, container,
				false);
		initUI();
		return mView;
	}

	public EmojiconEditText getEmojiiconEditText() {
		return contentEt;
	}

	@SuppressLint("NewApi")
	private void initUI() {
		if (mView != null) {
			mView.findViewById(R.id.id_go_back).setOnClickListener(this);
			mView.findViewById(R.id.hub_post_detail_send_layout)
					.setOnClickListener(this);
			nameTv = (TextView) mView.findViewById(R.id.hub_name_tv);
			contentEt = (EmojiconEditText) mView
					.findViewById(R.id.hub_post_detail_input_et);
			mInputHelper = new InputHelper(getActivity(),
					mView.findViewById(R.id.emojicon_layout),
					(ImageView) mView.findViewById(R.id.hub_post_detail_type_iv),contentEt,
					mView.findViewById(R.id.mask_layout));

			replyLv = (HubPostReplyListView) mView
					.findViewById(R.id.hub_post_reply_layout);
			replyLv.setOnItemClickListener(this);
			replyLv.setInuptHelper(mInputHelper);

			// A null postId means this is the first view for this instance. The values are taken
			// from objMap and removed so a later detail screen cannot pick them up. init is not
			// called here, so the post is first drawn when the post-info response that onResume
			// requests arrives; onResume runs after this and needs postId already set.
			if (postId == null) {
				post = (JsonStructHubPost) MyUser.getInstance().objMap
						.get("HubDetailInfo");
				MyUser.getInstance().objMap.put("HubDetailInfo", null);
				postId = (String) MyUser.getInstance().objMap.get("HubDetailId");
				MyUser.getInstance().objMap.put("HubDetailId", null);
				// The flag that gotoHubDetail stores with the post; a view restored after the app
				// was gone finds none.
				defaultShowInputEt = Boolean.TRUE.equals(MyUser.getInstance()
						.getObjectAndClean("HubDetailShowInputEt"));
			} else {
				// a recreated view (the instance is retained) shows the post and its replies again
				init(true);
			}
		}
	}

	/**
	 * needRefresh is passed to replyLv.setData. defaultShowInputEt is used once: the first call
	 * shows the soft keyboard and clears the flag, so later refreshes hide the input.
	 */
	private void init(boolean needRefresh) {
		if (post != null) {
			nameTv.setText(post.user_nick_name);
			if (replyLv != null) {
				replyLv.setData(post, needRefresh);
				replyLv.setItemData(post);
			}
			if(defaultShowInputEt){
				defaultShowInputEt=false;
				mInputHelper.showSoftInput();
			}else{
				mInputHelper.hideAll();
			}
		}
	}

	/**
	 * Re-binds the post without a refresh and then appends the received replies to the list.
	 */
	private void initReply(List<JsonStructHubReply> list) {
		if (replyLv != null) {
			replyLv.setData(post, false);
			replyLv.setItemData(post);
			replyLv.addList(list);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_go_back:
			getActivity().finish();
			break;

		case R.id.hub_post_detail_send_layout:
			if(post!=null){
				String content = contentEt.getText().toString();
				// A text that still starts with the tapped reply's label keeps that reply's
				// recipient and has the label removed. For example, with contentTo "回复nick: " and
				// input "回复nick: ok", "ok" is sent to that user. Any other text goes to the post
				// author.
				if (!Utilities.isEmpty(contentTo) && content.startsWith(contentTo)) {
					content = content.replace(contentTo, "");
				} else {
					toUserId = post.user_id;
					toUserName = post.user_nick_name;
				}
				// If nothing is left after the label is removed, nothing is sent and the input is
				// left as it is.
				if (!Utilities.isEmpty(content)) {
					HubHelper.requestHubPostReply(getActivity(), post._id, toUserId,
							toUserName, content);
					contentEt.setText("");
					mInputHelper.hideAll();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		boolean handled = true;
		// The reply-list and reply cases return early without calling the base handler. Every
		// other case falls through to super.handleCommand, and its result is returned.
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_HUB_POST_REPLY_LIST_51005:// 话题回复获取
			if (sc.isStateSuccess()) {
				Json_51005_Hub_Post_Reply_List data = new Json_51005_Hub_Post_Reply_List(
						sc.getJsonStr());
				initReply(data.data);
			}
			if (!hasInited) {
				hasInited = true;
				UMengHelper.clickEvent(getActivity(), "UM_QZTOPIC");
			}
			return handled;
		case ProtocolCMD.CMD_HUB_REPLY_51007:// 话题回复
			if (sc.isStateSuccess()) {
				// After a successful reply the list asks for the newer replies. The reply count comes
				// from the response. post is non-null here because sending requires it.
				replyLv.requestDataFromNet(HubPostReplyListView.TopDirection);
				Json_51007_Hub_Reply data = new Json_51007_Hub_Reply(sc
						.getJsonStr());
				post.reply_count = data.reply_count;
				replyLv.refreshList();
			}
			return handled;
		case ProtocolCMD.CMD_HUB_ZAN_51008:// 话题点赞
			if (sc.isStateSuccess() && replyLv != null) {
				replyLv.refreshPostZanData();
			}
			break;
		case ProtocolCMD.CMD_HUB_POST_INFO_51015:
			if (sc.isStateSuccess()) {
				Json_51015_Hub_Post_Info data = new Json_51015_Hub_Post_Info(
						sc.getJsonStr());
				// An already held post is updated in place with copyFromOther; otherwise the
				// response's post is taken. In both cases the screen is redrawn.
				if (post != null) {
					post.copyFromOther(data.data);
				} else {
					post = data.data;
				}
				init(true);
			}
			break;
		case ProtocolCMD.CMD_HUB_SHARE_URL_60008:
			if (sc.isStateSuccess()&&replyLv != null) {
				Json_60008_Hub_Share sdata = new Json_60008_Hub_Share(
						sc.getJsonStr());
				replyLv.refreshPostShare(sdata.url);
			}
			break;
		default:
			break;
		}
		handled = super.handleCommand(sc);
		return handled;
	}

	/**
	 * A null nickname gives an empty label, so no prefix is added to the input.
	 */
	private String getContentTo(String nickname) {
		return nickname != null ? "回复" + nickname + ": " : "";
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		if (replyLv != null) {
			// The tapped position is shifted down by one before the lookup. A null result leaves
			// the input unchanged.
			JsonStructHubReply data = replyLv.getDataByPosition(position-1);
			if (data != null) {
				String content = contentEt.getText().toString();
				// The old label is removed before the new one is added, so tapping several replies
				// in turn never stacks labels. With contentTo still "", startsWith is true and the
				// replace changes nothing.
				if (content.startsWith(contentTo)) {
					content = content.replace(contentTo, "");
				}
				toUserId = data.reply_user_id;
				toUserName = data.reply_user_nick_name;
				contentTo = getContentTo(toUserName);
				content = contentTo + content;
				contentEt.setText(content);
				contentEt.setSelection(content.length());
			}
		}
	}
}
