/*
 * A ListView that shows a string array through its own inner adapter, one text row per entry.
 * setListData keeps a reference to the caller's array and asks the adapter to redraw, and a null
 * array shows an empty list.
 */
package com.alravia.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alravia.ui.MyBaseAdapter;

import org.hpin.ics.lehuijia.R;

public class SelectCityListView extends ListView{

	private MyAdapter adapter;
	
		public SelectCityListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}
		
		/**
		 * Gives null instead of throwing when no array is set or the position is past the end.
		 */
		public String getCurItem(int position){
			
			return (String) adapter.getItem(position);
		}
		
		private void init(){
			adapter = new MyAdapter(getContext());
			setAdapter(adapter);
		}

		private String[] infoArr;
		public void setListData(String[] arr){
			infoArr = arr;
			notifyDataSetChanged();
		}
	
	public void notifyDataSetChanged(){
		adapter.notifyDataSetChanged();
	}
	
	private static class ViewHolder{
		public TextView text;
	}
	
	private class MyAdapter extends MyBaseAdapter{

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			
			int count = 0;
			if(infoArr!=null)
				count = infoArr.length;
			return count;
		}

		@Override
		public Object getItem(int position) {
			String item = null;
			if(infoArr!=null && position < infoArr.length)
				item = infoArr[position];
			
			return item;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			String info = infoArr[position];
			
			ViewHolder holder = null;
			// A row is inflated, with its TextView cached in the tag, only when there is no view
			// to recycle.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.address_new_select_city_list_item, null);
				holder = new ViewHolder();
				
				holder.text = (TextView)convertView.findViewById(R.id.address_new_list_text);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.text.setText(info);
			
			
			
			return convertView;
		}
		
	}
}
