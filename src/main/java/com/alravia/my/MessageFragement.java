/*
 * Shows the user's hub messages (comments, praises and notifications) in a pull-to-refresh
 * XListView and loads them from the server page by page. Requests go through
 * HubHelper.requestHubMessage with a time bound and a direction: the newest known reply_time with
 * TopDirection for the first load and for refresh, and the oldest with DownDirection for loading
 * more. Replies arrive in handleCommand as CMD_HUB_MY_MESSAGE_51011 and are merged by addList,
 * which re-sorts mList and recomputes both bounds. The adapter draws mList, or a single tip row
 * when it is empty, and tapping a comment opens its topic.
 */
package com.alravia.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravia.hub.HubHelper;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructMessage;
import com.alravia.net.protocol.Json_51011_Hub_Message;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.Utilities;
import com.alravia.widget.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hpin.ics.lehuijia.R;

/**
 * 我的消息列表
 */
@SuppressLint("NewApi")
public class MessageFragement extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private View mView;
	private MessageAdapter mAadpter;
	private XListView lv;
	private DisplayImageOptions options;
	/**
	 * All loaded pages, merged in sorted order; the adapter and onItemClick index into it.
	 */
	private List<JsonStructMessage> mList = new ArrayList<JsonStructMessage>();
	/**
	 * Cleared by an empty reply; onLoadMore sends nothing while it is false.
	 */
	private boolean hasMore = true;
	
	/**
	 * Oldest and newest reply_time in mList, both -1 until the first reply that has messages, so
	 * the first request is sent with -1.
	 */
	private long minTimeLine = -1;
	private long maxTimeLine = -1;
	
	/**
	 * Direction values passed to requestHubMessage: 1 together with the newest bound, -1 together
	 * with the oldest.
	 */
	public static final int TopDirection = 1;
	public static final int DownDirection = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate, so once per fragment instance, before the view and the first
		// request exist.
		registCommandHander();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Avatar options: the loading drawable stands in for pending, empty and failed images, and
		// images are cached on disk but not in memory.
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.lording)
        .showImageForEmptyUri(R.drawable.lording)
        .showImageOnFail(R.drawable.lording)
        .cacheInMemory(false)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .cacheOnDisc(true)
        .build();
		mView = inflater.inflate(R.layout.my_message_layout, container, false);
		initUI();
		// The first page is requested as soon as the view exists, with maxTimeLine still -1 and
		// TopDirection.
		HubHelper.requestHubMessage(getActivity(), maxTimeLine, TopDirection);
		return mView;
	}
	
	/**
	 * 初始化每个组件
	 */
	private void initUI() {
		if (null != mView) {
			View view = mView.findViewById(R.id.id_go_back);
			view.setOnClickListener(this);
			mAadpter = new MessageAdapter();
			lv = (XListView) mView.findViewById(R.id.my_message_lv);
			lv.setAdapter(mAadpter);
			lv.setXListViewListener(this);
			// Enabled from the start; addList turns it off after an empty reply.
			lv.setPullLoadEnable(true);
			lv.setOnItemClickListener(this);
		}
	}

	/**
	 * The bounds come from the first and last items after sorting, so JsonStructMessage must order
	 * newest first. Items are appended without removing duplicates. Any null or empty reply,
	 * including one from a refresh, sets hasMore to false and disables pull-to-load; a reply with
	 * messages sets both back.
	 */
	private void addList(List<JsonStructMessage> list) {
		if (null != list && list.size() > 0) {
			mList.addAll(list);
			Collections.sort(mList);
			maxTimeLine = mList.get(0).reply_time;
			minTimeLine = mList.get(mList.size() - 1).reply_time;
			hasMore = true;
			lv.setPullLoadEnable(true);
		} else {
			hasMore = false;
			lv.setPullLoadEnable(false);
		}
		// Runs in both branches, so an empty reply still redraws the current list.
		mAadpter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_go_back: {
				this.getActivity().finish();
				break;
			}
			default:
				break;
		}
	}
	
	@Override
	public boolean handleCommand(ServerCommand sc) {
		boolean res = false;
		switch (sc.getCommandID()) {
			case ProtocolCMD.CMD_HUB_MY_MESSAGE_51011: {
				// A failed reply changes nothing but is still reported as handled by returning
				// true.
				if (sc.isStateSuccess()) {
					Json_51011_Hub_Message data = new Json_51011_Hub_Message(sc.getJsonStr());
					addList(data.data);
				}
				res = true;
				break;
			}
			default: {
				res = super.handleCommand(sc);
				break;
			}
		}
		return res;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (null != view) {
			MessageAdapter.ViewHolder holder = 
				(MessageAdapter.ViewHolder)view.getTag();
			// pos comes from the holder set in getView; the size check skips the tip row drawn for
			// an empty list, whose pos is 0.
			if (null != holder && null != mList && mList.size() > 0
					&& mList.size() > holder.pos) {
				JsonStructMessage data = mList.get(holder.pos);
				// Notification and praise messages open nothing; any other type opens its topic by
				// topic_id.
				if (null != data
						&& !(data.type == JsonStructMessage.COTERIERMIND_TYPE_NOTIFY
								|| data.type == JsonStructMessage.COTERIEREMIND_TYPE_PRAISE)) {
					//跳转到贴子详情
					HubHelper.gotoHubDetail(getActivity(), null, data.topic_id, false);
				}
			}
		}
	}
	
	public class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// With no messages the count is 1, so a single tip row is drawn; for example, an empty
			// mList gives 1 and five messages give 5.
			if (null != mList && mList.size() > 0) {
				return mList.size();
			}
			return 1;
		}

		@Override
		public Object getItem(int position) {
			// Item and ID are not used; clicks read the position from the row's ViewHolder.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row gets a ViewHolder stored as its tag, and a reused row takes its holder
			// back from that tag below.
			if (null == convertView) {
				convertView = LayoutInflater.from(
						MessageFragement.this.getActivity())
						.inflate(R.layout.my_message_item, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			}
			if (null == holder) {
				holder = (ViewHolder) convertView.getTag();
			}
			if (null != holder) {
				// pos is set again on every bind because reused rows move between positions.
				holder.pos = position;
				// More than one row means each position holds a message. With one row, a lone
				// message is shown; otherwise the empty list shows the no-messages tip with have
				// set to false.
				if (getCount() > 1) {
					if (mList.size() > position) {
						holder.initData(mList.get(position), true);
					} else {
						holder.initData(null, true);
					}
				} else {
					if (null != mList && mList.size() == 1) {
						holder.initData(mList.get(0), true);
					} else {						
						holder.initData(null, false);
					}
				}
			}
			return convertView;
		}

		public class ViewHolder {
			public int pos;
			public View contentView, tipView, middleLayout;
			public ImageView headIv;
			public TextView nicknameTv, typeTv, timeTv, contentTv;
			public TextView tipTv, notifyTv;

			public void initView(View view) {
				contentView = view.findViewById(R.id.my_message_content);
				tipView = view.findViewById(R.id.my_message_tip_layout);
				headIv = (ImageView) view
						.findViewById(R.id.my_message_head_bg_img);
				nicknameTv = (TextView) view
						.findViewById(R.id.my_message_nickname);
				typeTv = (TextView) view.findViewById(R.id.my_message_type);
				timeTv = (TextView) view.findViewById(R.id.my_message_time);
				contentTv = (TextView) view
						.findViewById(R.id.my_message_content_tv);
				tipTv = (TextView) view.findViewById(R.id.my_message_tip);
				notifyTv = (TextView) view.findViewById(R.id.notify_tv);
				middleLayout = view.findViewById(R.id.middle_layout);
			}

			public void initData(JsonStructMessage data, boolean have) {
				// Both sections are hidden first because a reused row may still show the other
				// state.
				contentView.setVisibility(View.GONE);
				tipView.setVisibility(View.GONE);
				if (null != data) {
					contentView.setVisibility(View.VISIBLE);
					if (!Utilities.isEmpty(data.reply_user_icon)) {
						ImageLoader.getInstance().displayImage(
								data.reply_user_icon, headIv, options);
					} else {
						headIv.setImageResource(R.drawable.my_head_default);
					}
					// Notifications show only their text and hide the nickname, type and time.
					if (data.type == JsonStructMessage.COTERIERMIND_TYPE_NOTIFY) {
						notifyTv.setVisibility(View.VISIBLE);
						middleLayout.setVisibility(View.GONE);
						contentTv.setVisibility(View.GONE);
						notifyTv.setText(data.reply_text);
					} else {
						notifyTv.setVisibility(View.GONE);
						middleLayout.setVisibility(View.VISIBLE);
						contentTv.setVisibility(View.VISIBLE);
						// Praises show the praise label and an empty body, while all other types
						// show the comment label and the reply text.
						if (data.type == JsonStructMessage.COTERIEREMIND_TYPE_PRAISE) {
							typeTv.setText(R.string.my_message_type_zan);
							contentTv.setText("");
						} else {
							typeTv.setText(R.string.my_message_type_comment);
							contentTv.setText(data.reply_text);
						}
						nicknameTv.setText(data.reply_user_nick_name);
						timeTv.setText(data.reply_time_string);
					}
				} else {
					tipView.setVisibility(View.VISIBLE);
					// have picks between the more-messages tip and the no-messages tip.
					if (have) {
						tipTv.setText(R.string.my_message_more_tip);
					} else {
						tipTv.setText(R.string.my_message_no_tip);
					}
				}
			}
		}

	}

	@Override
	public void onRefresh() {
		// onLoad stops the pull indicators at once, before the reply arrives; the request asks for
		// messages relative to the newest known reply_time.
		onLoad();
		HubHelper.requestHubMessage(getActivity(), maxTimeLine, TopDirection);
	}

	@Override
	public void onLoadMore() {
		onLoad();
		// After an empty page, no further requests are sent until a reply brings messages again.
		if (hasMore) {
			HubHelper.requestHubMessage(getActivity(), minTimeLine, DownDirection);
		}
	}

	/**
	 * Stops both the header and footer animations and stamps the refresh time; onRefresh and
	 * onLoadMore both call it before sending.
	 */
	protected void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime(Utilities.getCurrentTime(getActivity()));
	}

}
