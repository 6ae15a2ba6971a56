/*
 * A ListView that shows the user's search history as single-line text rows. The adapter holds no
 * list of its own and asks MyUser for it on every call. To change what is shown, callers update
 * the history in MyUser and then call notifyDataSetChanged.
 */
package com.alravia.community;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alravia.data.MyUser;

import java.util.List;

/**
 * 搜索记录列表: one row per entry of MyUser's search history, row position = history index.
 */
public class SearchHistoryListView extends ListView {

	private HistoryAdapter adapter;

	public SearchHistoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		adapter = new HistoryAdapter();
		setAdapter(adapter);
	}

	/**
	 * 搜索记录变了之后调用
	 */
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	private class HistoryAdapter extends BaseAdapter {

		private List<String> getList() {
			return MyUser.getInstance().getSearchHistory();
		}

		@Override
		public int getCount() {
			// A null history counts as empty and gives zero rows.
			return getList() != null ? getList().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so an id follows the row's place in the list, not the entry
			// itself.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows can only be TextViews built below, so the cast holds. A new row gets
			// 12dp padding and 14sp dark grey single-line text.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(parent.getContext());
				// Converts 12dp to pixels for the screen density. For example, density 2 gives
				// 24px.
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
						getResources().getDisplayMetrics());
				tv.setPadding(pad, pad, pad, pad);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tv.setTextColor(0xFF333333);
				tv.setSingleLine(true);
			}
			tv.setText(getList().get(position));
			return tv;
		}
	}
}
