/*
 * Lists all hubs together with whether the user follows each one. onCreate registers the command
 * handler and requests the full list. Server replies arrive in handleCommand: 51013 replaces the
 * list, while 51001 and 51012 set or clear attention on the hub whose id matches the reply's
 * coterie_id. Rows are MyHubItem views in add mode.
 */
package com.alravia.hub;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructHub;
import com.alravia.net.protocol.Json_51001_Hub_Add;
import com.alravia.net.protocol.Json_51012_Hub_Del;
import com.alravia.net.protocol.Json_51013_Hub_All;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;

import java.util.List;

import org.hpin.ics.lehuijia.R;

@SuppressLint("NewApi")
public class AddHubFragement extends BaseFragment implements View.OnClickListener {

	
	private View mView;
	private ListView hubLv;

	private AddHubAdapter mAdapter = new AddHubAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is registered before the request goes out, so handleCommand is already in
		// place when the reply comes back.
		registCommandHander();
		HubHelper.requestAllHubs(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.hub_add_layout, container, false);
		initUI();
		return mView;
	}

	private void initUI() {
		if (mView != null) {
			View back = mView.findViewById(R.id.id_go_back);
			back.setOnClickListener(this);
			hubLv = (ListView) mView.findViewById(R.id.hub_add_lv);
			hubLv.setAdapter(mAdapter);
			// The hub list may arrive before the view exists, because it is requested in onCreate,
			// so the adapter is refreshed once it is attached.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.id_go_back:
			getActivity().finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean handleCommand(ServerCommand sc) {
		boolean processFlag = true;
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_HUB_ADD_51001: {
			if (sc.isStateSuccess()) {
				Json_51001_Hub_Add data = new Json_51001_Hub_Add(sc.getJsonStr());
				mAdapter.resetData(data.coterie_id, false);
			}
			break;
		}
		case ProtocolCMD.CMD_HUB_DELETE_51012: {
			if (sc.isStateSuccess()) {
				Json_51012_Hub_Del data = new Json_51012_Hub_Del(sc.getJsonStr());
				mAdapter.resetData(data.coterie_id, true);
			}
			break;
		}
		case ProtocolCMD.CMD_HUB_ALL_51013: {
			if (sc.isStateSuccess()) {
				Json_51013_Hub_All data = new Json_51013_Hub_All(sc.getJsonStr());
				mAdapter.setData(data.data);
				mAdapter.notifyDataSetChanged();
			}

			break;
		}
		default:
			// Commands not handled here go to BaseFragment, and its result is returned.
			processFlag = super.handleCommand(sc);
			break;
		}
		return processFlag;
	}

	public class AddHubAdapter extends BaseAdapter {
		private List<JsonStructHub> mList;

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}
		public void setData(List<JsonStructHub> list){
			mList = list;
		}
		public void resetData(int id,boolean isDel){
			// Linear search that stops at the first hub with a matching _id; if none matches, only
			// the refresh happens.
			for (JsonStructHub data : mList){
				if ( (data != null) && (data._id == id )){
					if (isDel){
						data.attention = false;
					} else {
						data.attention = true;
					}
					break;
				}
			}
			notifyDataSetChanged();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MyHubItem item;
			if (convertView == null) {
				item = new MyHubItem(AddHubFragement.this.getActivity());
				// Add mode is set only when a row is created; recycled rows were all created here,
				// so they already have it.
				item.setIsAdd(true);
				convertView = item;
			} else {
				item = (MyHubItem) convertView;

			}

			// The position is checked against getCount, which is 0 while mList is null, so get is
			// never reached without a list.
			if ( (item != null) && (position < getCount()) ){
				final JsonStructHub data = mList.get(position);
				item.setData(data);
			}
			return convertView;
		}

	};
}
