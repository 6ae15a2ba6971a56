/*
 * Shows a pull-to-refresh list of hub posts for one coterie, rendering each post as a HubPostItem
 * through the inner adapter. Pull-down and load-more gestures go through getDataFromNet, which
 * stops the refresh indicators and asks the RefreshListener for posts newer than maxTimeLine or
 * older than minTimeLine. The caller delivers the results through addList, which merges, sorts and
 * recomputes both bounds. setData or clearData must be called before loading a different coterie,
 * because the bounds and list otherwise keep the old coterie's values.
 */
package com.alravia.hub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.alravia.net.protocol.JsonStructHubPost;
import com.alravia.util.Utilities;
import com.alravia.widget.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HubPostListView extends XListView implements XListView.IXListViewListener {
	

	private HotPostListAdapter mAdapter;
	private List<JsonStructHubPost> mList = new ArrayList<JsonStructHubPost>();
	private RefreshListener mListener;
	private int coterieId; // 圈子Id
	/**
	 * Post ids whose item has reported a height change (been opened), so a row rebound later
	 * re-opens; kept per id rather than per view because views are recycled, and not cleared by
	 * setData or clearData.
	 */
	private HashMap<String,Boolean> clickedOpenIds = new HashMap<String, Boolean>();

	// 对应本地的最新 与消息  需要依次排序；
	private long minTimeLine = -1; // 可向前拉动列表
	private long maxTimeLine = -1;

	/**
	 * Direction codes handed to RefreshListener.onRefresh: 1 asks for newer posts, -1 for older
	 * ones.
	 */
	public int TopDirection = 1;
	public int DownDirection = -1;

	public HubPostListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HubPostListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HubPostListView(Context context) {
		super(context);
		init();
	}


	public void setRefreshListener(RefreshListener listener) {
		this.mListener = listener;
	}

	/**
	 * Does not redraw and does not clear clickedOpenIds. The caller must follow with addList or
	 * refreshData.
	 */
	public void setData(int coterieId) {
		this.coterieId = coterieId;
		maxTimeLine = -1;
		minTimeLine = -1;
		mList.clear();
	}

	/**
	 * 添加数据
	 * 
	 * @param list
	 */
	public void addList(List<JsonStructHubPost> list) {
		if (list!=null && list.size()>0) {
			mList.addAll(list);
			// The bounds below take index 0 as the newest and the last index as the oldest, so the
			// post ordering must put larger create_time first; with times 500 and 300, max becomes
			// 500 and min 300.
			Collections.sort(mList);
			// 按照降序排序：倒叙排列
			maxTimeLine = mList.get(0).create_time;
			minTimeLine = mList.get(mList.size() - 1).create_time;
	
		}
		// Runs even for a null or empty list.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The null check covers calls made before init has created the adapter.
		if (mAdapter != null) {
			return mAdapter.getCount();
		}
		return 0;
	}

	/**
	 * 清除数据
	 */
	public void clearData() {
			if (mList != null)
				this.mList.clear();

			minTimeLine = -1;
			maxTimeLine = -1;
	}

	/**
	 * 外部调用刷新数据界面
	 */
	public void refreshData() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}


	public void refreshAfterZan(){
		if (mAdapter != null) {
			//全量刷新赞的数据
			if(mList != null){
				for (JsonStructHubPost post : mList) {
					// Re-reads each post's zan data before the single redraw below.
					post.refreshData(getContext());
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	

	public void refreshAfterShare(String url){
		if (mAdapter != null && mList != null) {
			//全量刷新分享的数据
			for (JsonStructHubPost post : mList) {
				// Updates each post's share data; unlike refreshAfterZan, no adapter notification
				// follows.
				post.refreshGetShareData(getContext(), url);
			}
		}
		
	}
	
	public class HotPostListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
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
			HubPostItem item = null;
			if (convertView == null) {
				item = new HubPostItem(getContext());
				convertView = item;
				item.setOnHeightChangedListener(new HubPostItem.OnHeightChangedListener() {
					
					@Override
					public void onHeightChanged(HubPostItem item) {
						
						String itemId = item.getData()._id;

						// Only the first report for an id records it and redraws, so later height
						// changes of an already-open item trigger no further redraws.
						if(clickedOpenIds.get(itemId)==null){
							clickedOpenIds.put(itemId, true);
							notifyDataSetChanged();
						}
						
					}
				});
			} else {
				item = (HubPostItem) convertView;
			}

			if (item != null && position < getCount()) {
				item.setData(mList.get(position));
				// Re-opens an item the user had opened before its view was recycled or rebound.
				if(item.getData()!=null && clickedOpenIds.get(item.getData()._id)!=null){
					item.clickOpen();
				}
			}
			return convertView;
		}
	}

	/**
	 * 当xlistivew刷新和加载更多时的回调
	 */
	public interface RefreshListener {
		public void onRefresh(HubPostListView listView, long time, int direction, int coterieId);

	}

	/**
	 * 初始化他
	 */
	public void init() {
		setXListViewListener(this);
		setPullLoadEnable(true);
		mAdapter = new HotPostListAdapter();
		setAdapter(mAdapter);
		
		setRecyclerListener(new AbsListView.RecyclerListener() {
			
			@Override
			public void onMovedToScrapHeap(View view) {
				// Lets each post view release what it holds when it leaves the screen.
				if(view instanceof HubPostItem){
					((HubPostItem) view).recycle();
				}
			}
		});
	}


	private void getDataFromNet(int direction) {
		// Indicators stop before the request is handed off, so the finished state does not depend
		// on the listener answering.
		onLoad();
		if (mListener != null) {
			if (direction == TopDirection) {
				// With posts at 500 and 300, a pull-down passes 500 with direction 1 and a
				// load-more passes 300 with -1.
				mListener.onRefresh(this, maxTimeLine, direction, coterieId);
			} else if (direction == DownDirection) {
				mListener.onRefresh(this, minTimeLine, direction, coterieId);
			}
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
	
	
}
