/*
 * Shows one post's detail: row 0 is the main post as a HubPostItem, and every later row is a reply
 * drawn from mList shifted by defaultCount. setData stores the post used for requests and for the
 * reply-to check. setItemData supplies the data drawn in the header row. Pull-down and load-more
 * call HubHelper.requestHubReplyList with the post id and the newest or oldest reply time. Replies
 * arriving through addList are merged, sorted and used to recompute both bounds. Nothing is
 * requested until setData has given a non-null post.
 */
package com.alravia.hub;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alravia.net.protocol.JsonStructHubPost;
import com.alravia.net.protocol.JsonStructHubReply;
import com.alravia.ui.CircularImage;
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
 * 话题详情 列表展示
 */
public class HubPostReplyListView extends XListView implements XListView.IXListViewListener {
	private HotPostReplyListAdapter mAdapter;
	private List<JsonStructHubReply> mList = new ArrayList<JsonStructHubReply>();
	private InputHelper mInputHelper;
	private JsonStructHubPost mHubPostData;// 帖子信息
	/**
	 * Stub, empty and failure images all use one drawable; images are cached on disk but not in
	 * memory.
	 */
	private DisplayImageOptions options;

	// 对应本地的最新 与消息 需要依次排序；
	private long minTimeLine = -1; // 可向前拉动列表
	private long maxTimeLine = -1;
	/**
	 * Number of rows ahead of the replies (the main post); adapter positions minus this give reply
	 * indexes.
	 */
	private int defaultCount = 1;
	/**
	 * Post whose id is sent with reply requests and whose user_id decides when a reply shows its
	 * target; it can differ from mHubPostData, which is only drawn.
	 */
	private JsonStructHubPost post; // 主帖
	public static final int TopDirection = 1;
	public static final int DownDirection = -1;

	public HubPostReplyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HubPostReplyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HubPostReplyListView(Context context) {
		super(context);
		init();
	}

	/**
	 * 列表信息更新
	 */
	public void refreshList() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置帖子信息
	 * 
	 * @param hubPostData
	 */
	public void setItemData(JsonStructHubPost hubPostData) {
		mHubPostData = hubPostData;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新帖子的赞信息
	 */
	public void refreshPostZanData() {
		if (mHubPostData != null) {
			mHubPostData.refreshData(getContext());
			refreshList();
		}
	}

	/**
	 * 刷新主帖的分享数
	 * 
	 * @param url
	 */
	public void refreshPostShare(String url) {
		if (mHubPostData != null) {
			mHubPostData.refreshGetShareData(getContext(), url);
			refreshList();
		}
	}

	/**
	 * 回复信息
	 * 
	 * @param inputHelper
	 */
	public void setInuptHelper(InputHelper inputHelper) {
		mInputHelper = inputHelper;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置查看的数据
	 * 
	 * @param post
	 * @param needRefresh
	 */
	public void setData(JsonStructHubPost post, boolean needRefresh) {
		this.post = post;
		// When false, only the post changes and the loaded replies and time bounds stay as they
		// were.
		if (needRefresh) {
			maxTimeLine = -1;
			minTimeLine = -1;
			mList.clear();
			// Both bounds are -1 here, so the first request passes -1 as its time.
			getDataFromNet(TopDirection);
		}
	}

	/**
	 * 根据位置获取数据
	 * 
	 * @param pos
	 * @return
	 */
	public JsonStructHubReply getDataByPosition(int pos) {
		// Position 3 maps to reply index 2; positions past the last reply return null.
		int realPos = pos - defaultCount;
		if (mList != null && mList.size() > realPos) {
			return mList.get(realPos);
		}
		return null;
	}

	/**
	 * 添加数据
	 * 
	 * @param list
	 */
	public void addList(List<JsonStructHubReply> list) {
		if (list!=null && list.size()>0) {
			mList.addAll(list);
			// The bounds below take index 0 as the newest reply and the last as the oldest, so
			// reply ordering must put larger reply_time first.
			Collections.sort(mList);
			// 按照降序排序：倒叙排列
			maxTimeLine = mList.get(0).reply_time;
			minTimeLine = mList.get(mList.size() - 1).reply_time;
	}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新数据
	 */
	public void refreshData() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化他
	 */
	public void init() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.lording)
				.showImageForEmptyUri(R.drawable.lording).showImageOnFail(R.drawable.lording)
				.cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(true).build();
		setXListViewListener(this);
		setPullLoadEnable(true);
		mAdapter = new HotPostReplyListAdapter();
		setAdapter(mAdapter);
	}

	public void requestDataFromNet(int direction) {
		if (direction == TopDirection) {
			// Dereferences post, so it must be set; getDataFromNet checks this but direct callers
			// must do so themselves.
			HubHelper.requestHubReplyList(getContext(), post._id, maxTimeLine, direction);

		} else if (direction == DownDirection) {
			HubHelper.requestHubReplyList(getContext(), post._id, minTimeLine, direction);
		}
	}

	private void getDataFromNet(int direction) {
		onLoad();
		if (post != null) {
			requestDataFromNet(direction);
		}
	}

	@Override
	public void onRefresh() {
		getDataFromNet(TopDirection);
	}

	@Override
	public void onLoadMore() {
		getDataFromNet(DownDirection);
	}

	/**
	 * 调用这个方法停止刷新
	 */
	protected void onLoad() {
		stopRefresh();
		stopLoadMore();
		setRefreshTime(Utilities.getCurrentTime(getContext()));
	}

	public class HotPostReplyListAdapter extends BaseAdapter {
		/**
		 * Set on the main post's first height change so that rebinding row 0 re-opens it instead
		 * of showing it collapsed.
		 */
		private boolean isPostOpened=false;
		@Override
		public int getCount() {
			// Always at least one row, the main post, even with no replies.
			return mList != null ? (mList.size() + defaultCount) : defaultCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				HubPostItem item = null;
				if (convertView != null) {
				  // A recycled reply row cannot show the main post, so it is dropped and a new
				  // HubPostItem is built.
				  if(convertView instanceof HubPostItem){
					  item = (HubPostItem) convertView;
				  }else{
					  convertView = null;
				  }
				}
				
				if(item==null){
					item = new HubPostItem(getContext());
					convertView = item;
					// 详情页中的主帖不再跳转详情
					item.setCanGotoDetail(false);
					item.setOnHeightChangedListener(new HubPostItem.OnHeightChangedListener() {

						@Override
						public void onHeightChanged(HubPostItem item) {
							if (!isPostOpened) {
								isPostOpened = true;
								notifyDataSetChanged();
							}
						}
					});
				}
				
				if (item != null) {
					// Input helper and post data are applied on every bind, so values set later
					// through setInuptHelper or setItemData reach a reused header view.
					item.setInputHelper(mInputHelper);
					item.setData(mHubPostData);
					if (isPostOpened) {
						item.clickOpen();
					}
				}

			} else if (position > 0) {
				ViewHolder holder;
				// A recycled HubPostItem has no ViewHolder tag, so it is replaced by a newly
				// inflated reply row.
				if (convertView == null || convertView instanceof HubPostItem) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.hub_post_reply_item, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				if (holder != null && position < getCount()) {
					int pos = position - defaultCount;
					holder.init(mList.get(pos));
				}
			}
			return convertView;
		}

		class ViewHolder {
			private CircularImage headIv;
			private TextView contentTv;

			public ViewHolder(View view) {
				headIv = (CircularImage) view.findViewById(R.id.hub_reply_head_bg_img);
				contentTv = (TextView) view.findViewById(R.id.hub_reply_content);
			}

			public void init(JsonStructHubReply data) {
				if (data != null) {
					// 加载图片
					if (!Utilities.isEmpty(data.reply_user_icon)) {
						ImageLoader.getInstance().displayImage(data.reply_user_icon, headIv,
								options);
					} else {
						headIv.setImageResource(R.drawable.my_head_default);
					}

					// 设置内容
					String content = data.reply_user_nick_name;
					// Start and end offsets in pairs, one pair per blue span.
					List<Integer> positionList = new ArrayList<Integer>();

					if (!Utilities.isEmpty(content)) {
						positionList.add(0);
						positionList.add(content.length());
					}

					// 回复的不是楼主时显示被回复人
					if (post.user_id != data.to_user_id && data.to_user_id != 0) {
						content += " 回复 ";
						if (!Utilities.isEmpty(data.to_user_nick_name)) {
							// Example: nick "Ann" gives the pair 0,3; "Ann 回复 " is 7 characters
							// long, so "Bob" adds the pair 7,10, and both names turn blue.
							positionList.add(content.length());
							content += data.to_user_nick_name;
							positionList.add(content.length());
						}
					}

					content += " : " + data.text;
					SpannableStringBuilder style = new SpannableStringBuilder(content);

					// i advances twice per pass, once inside the call, so each pass consumes one
					// start/end pair.
					for (int i = 0; i < positionList.size(); i++) {
						style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(
								R.color.txt_blue)), positionList.get(i++), positionList.get(i),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置指定位置textview的颜色
					}

					contentTv.setText(style);
				}
			}

		}

	}
}
