/*
 * Shows the signed-in user's events in a list. onCreate registers this fragment for server
 * replies. onCreateView inflates the layout, and initUI attaches the adapter and submits a 60022
 * request carrying the user id. handleCommand passes the parsed events to the adapter, or null on
 * failure. The adapter always reports at least one row, so an empty result shows a tip row.
 * Tapping a row opens the crowdfunding or sign-up event screen, chosen by the event's type.
 */
package com.alravia.my;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.event.EventActivity;
import com.alravia.event.EventConstants;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructMyEvent;
import com.alravia.net.protocol.Json_60022_My_Event_List;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.hpin.ics.lehuijia.R;

/**
 * 我的活动
 */
@SuppressLint("NewApi")
public class MyEventListFragment extends BaseFragment implements
		View.OnClickListener {

	private ListView mLv;
	private MyAdapter mAdapter;

	/**
	 * Registration runs before onCreateView submits the list request, so the reply can reach
	 * handleCommand.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registCommandHander();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater
				.inflate(R.layout.my_events_layout, container, false);
		initUI();
		return myView;
	}

	private void initUI() {
		if (myView != null) {

			myView.findViewById(R.id.id_go_back).setOnClickListener(this);

			// The adapter is created before requestData, because initList writes into mAdapter
			// when the reply arrives.
			mLv = (ListView) myView.findViewById(R.id.my_events_lv);
			mAdapter = new MyAdapter();
			mLv.setAdapter(mAdapter);
			
			requestData();
		}
	}

	/**
	 * The reply does not come back here; it arrives later in handleCommand under the same command
	 * id.
	 */
	private void requestData() {
		// 请求活动
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_EVENT_LIST_60022);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.submit(getActivity());

	}

	/**
	 * Stores the given reference, which may be null, and redraws the list. A null or empty list
	 * makes getCount report one row, and that row renders the empty tip.
	 */
	private void initList(List<JsonStructMyEvent> list) {
		mAdapter.setData(list);
		mAdapter.notifyDataSetChanged();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_go_back:
			getActivity().finish();
			break;
		}
	}

	/**
	 * Returns true for the 60022 reply it consumes; for any other id it returns BaseFragment's
	 * result.
	 */
	public boolean handleCommand(ServerCommand sc) {
		boolean ret = true;
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_EVENT_LIST_60022:
			// 我的活动
			if (sc.isStateSuccess()) {
				Json_60022_My_Event_List data = new Json_60022_My_Event_List(
						sc.getJsonStr());
				initList(data.events);
			} else {
				// On failure the list is set to null, so the empty tip replaces any rows from an
				// earlier reply.
				initList(null);
			}
			break;
		default:
			ret = super.handleCommand(sc);
		}
		return ret;
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Stays null until the first reply, which is read as the empty case.
		 */
		private List<JsonStructMyEvent> mList;
		

		void setData(List<JsonStructMyEvent> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			// For example, a null or zero-size list gives 1 row for the tip, and a list of 3 gives
			// 3 rows.
			if (mList == null || mList.size() <= 0) {
				return 1;
			} else {
				return mList.size();
			}
		}

		/**
		 * getItem and getItemId return fixed placeholders; getView reads mList directly by
		 * position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * One option set serves every row: a stub image while loading, a disk cache without a
		 * memory cache, and sampled scaling.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()  
								.showStubImage(R.drawable.lording)  
								.cacheInMemory(false) 
								// 不缓存在内存
								.imageScaleType(ImageScaleType.IN_SAMPLE_INT)  
								.cacheOnDisc(true)
								.build();
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the view's tag, so the child lookups run only
			// once per inflated row.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.my_event_item,
						null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Visibility is reset first, because a recycled view may have been set to GONE for an
			// earlier position.
			convertView.setVisibility(View.VISIBLE);
			// With a 2-item list, position 1 binds data. With a null list, position 0 shows the
			// tip. Any other position is hidden.
			if (mList != null && mList.size() > position) {
				holder.initByData(mList.get(position));
			} else if (position == 0) {
				holder.initEmpty();
			} else {
				convertView.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * The holder is also the row's click listener and keeps the last event bound to it in
		 * data.
		 */
		class ViewHolder implements View.OnClickListener {
			View contentView;
			View emptyView;
			ImageView ic;
			TextView nameTv;
			TextView desTv;
			TextView typeTv;
			View typeLayout;
			
			JsonStructMyEvent data;
			
			ViewHolder(View view) {
				contentView = view.findViewById(R.id.my_message_content);
				emptyView = view.findViewById(R.id.my_event_tip_layout);
				ic = (ImageView)view.findViewById(R.id.my_event_ic);
				nameTv = (TextView)view.findViewById(R.id.my_event_name);
				desTv = (TextView)view.findViewById(R.id.my_event_des);
				typeTv = (TextView)view.findViewById(R.id.my_event_type);
				typeLayout = view.findViewById(R.id.my_event_type_layout);
				
				// Only the content part is clickable, and initEmpty hides it, so the tip row
				// cannot trigger navigation.
				contentView.setOnClickListener(this);
			}
			
			void initEmpty() {
				contentView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			
			void initByData(JsonStructMyEvent data) {
				this.data = data;
				contentView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				
				nameTv.setText(data.enr_title);
				desTv.setText(data.enr_intro);
				initType(data.state);
				ImageLoader.getInstance().displayImage(data.enr_pic, ic, options);
			}
			
			/**
			 * An empty label hides the badge with INVISIBLE, which keeps its space in the layout.
			 * A non-empty label recolors the badge background, which must be a GradientDrawable or
			 * the cast fails.
			 */
			void initType(int state) {
				String des = EventConstants.getStateDes(state);
				typeTv.setText(des);
				
				if (!Utilities.isEmpty(des)) {
					GradientDrawable bgShape = (GradientDrawable)typeLayout.getBackground();
					bgShape.setColor(EventConstants.getStateColor(state));
					typeLayout.setVisibility(View.VISIBLE);
				} else {
					typeLayout.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onClick(View v) {
				// data is null if the holder was only ever used for the empty tip. An enr_type
				// other than the two constants does nothing.
				if (data != null) {
					// 1: 众筹, 0: 报名
					if (data.enr_type == JsonStructMyEvent.ZC_EVENT) {
						EventActivity.toZhongchou(getActivity(), data.enr_id);
					} else if (data.enr_type == JsonStructMyEvent.SIGN_UP_EVENT) {
						EventActivity.toBaoming(getActivity(), data.enr_id);
					}
				}
				
			}
		}
	}

}
