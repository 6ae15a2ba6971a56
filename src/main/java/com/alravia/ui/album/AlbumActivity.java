/*
 * Album picker grid: it loads every image bucket through AlbumHelper, leaves out images already in
 * the shared Bimp.tempSelectBitmap list, and shows the rest. The grid's toggles add to or remove
 * from that same list. The finish label counts only entries beyond the first Bimp.pre, and the cap
 * is Bimp.max plus Bimp.pre. A broadcast with action "data.broadcast.action" refreshes the grid
 * while the activity lives. Back reopens ImageFileActivity with the same intent, and cancel drops
 * the new picks.
 */
package com.alravia.ui.album;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alravia.util.Bimp;

import java.util.ArrayList;
import java.util.List;

import org.hpin.ics.lehuijia.R;

public class AlbumActivity extends Activity implements View.OnClickListener {
	private GridView gridView;
	private AlbumGridViewAdapter gridImageAdapter;
	private AlbumHelper helper;
	private Button okButton, back, cancel;
	private Intent intent;
	private TextView emptyTv;
	/**
	 * Public and static, so the bucket list loaded in init stays reachable from other classes.
	 */
	public static List<ImageBucket> contentList;
	/**
	 * Grid contents: each bucket's images minus those already selected when init ran.
	 */
	private ArrayList<ImageItem> dataList;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		IntentFilter filter = new IntentFilter("data.broadcast.action");
		registerReceiver(broadcastReceiver, filter);
		init();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			gridImageAdapter.notifyDataSetChanged();
		}
	};

	private void init() {
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		contentList = helper.getImagesBucketList(false);
		dataList = new ArrayList<ImageItem>();
		// Each image is compared by imageId against the current selection, and matches are skipped
		// so that already chosen images do not appear again.
		for (int i = 0; i < contentList.size(); i++) {
			for (ImageItem ii : contentList.get(i).imageList) {
				boolean has =false;
				for(ImageItem it:Bimp.tempSelectBitmap){
					if(ii.imageId.equals(it.imageId)){
						has = true;
						break;
					}
				}
				if(!has){
					dataList.add(ii);
				}
			}
		}

		back = (Button) findViewById(R.id.back);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		back.setOnClickListener(this);
		intent = getIntent();
		gridView = (GridView) findViewById(R.id.myGrid);
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmap);
		gridView.setAdapter(gridImageAdapter);
		emptyTv = (TextView) findViewById(R.id.myText);
		gridView.setEmptyView(emptyTv);
		okButton = (Button) findViewById(R.id.ok_button);
		// The label counts new picks only; e.g. 5 selected with pre 3 shows 2.
		okButton.setText("完成" + (Bimp.tempSelectBitmap.size() - Bimp.pre));
	}

	private void initListener() {

		gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(final ToggleButton toggleButton, int position, boolean isChecked, View view) {

				// At the cap, any tap lands here, whether checking or unchecking. The toggle is
				// cleared, and if the tapped image was selected it is removed; the limit toast
				// appears only otherwise. E.g. with max 9 and pre 3, when 12 are selected a tap on
				// a new image is refused.
				if (Bimp.tempSelectBitmap.size() >= Bimp.max + Bimp.pre) {
					toggleButton.setChecked(false);
					view.setVisibility(View.GONE);
					if (!removeOneData(dataList.get(position))) {
						Toast.makeText(AlbumActivity.this, "最多只能选" + Bimp.max + "张哦,亲", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				if (isChecked) {
					view.setVisibility(View.VISIBLE);
					Bimp.tempSelectBitmap.add(dataList.get(position));
					okButton.setText("完成" + (Bimp.tempSelectBitmap.size() - Bimp.pre));
				} else {
					Bimp.tempSelectBitmap.remove(dataList.get(position));
					view.setVisibility(View.GONE);
					okButton.setText("完成" + (Bimp.tempSelectBitmap.size() - Bimp.pre));
				}
				isShowOkBt();
			}
		});

		okButton.setOnClickListener(this);

	}

	/**
	 * Enables the finish button only when the selection list is non-empty, and that count includes
	 * the pre entries.
	 */
	public void isShowOkBt() {
		if (Bimp.tempSelectBitmap.size() > 0) {
			okButton.setText("完成" + (Bimp.tempSelectBitmap.size() - Bimp.pre));
			okButton.setPressed(true);
			okButton.setClickable(true);
			okButton.setTextColor(Color.WHITE);
		} else {
			okButton.setText("完成" + (Bimp.tempSelectBitmap.size() - Bimp.pre));
			okButton.setPressed(false);
			okButton.setClickable(false);
			okButton.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}

	private boolean removeOneData(ImageItem imageItem) {
		if (Bimp.tempSelectBitmap.contains(imageItem)) {
			Bimp.tempSelectBitmap.remove(imageItem);
			okButton.setText("完成" + (Bimp.tempSelectBitmap.size() - Bimp.pre));
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_button:
			finish();

			break;
		case R.id.back:
			intent.setClass(this, ImageFileActivity.class);
			startActivity(intent);
			finish();
			break;
		// Keeps the first pre entries, the selection from before this visit, and drops the rest,
		// e.g. pre 3 keeps the first three.
		case R.id.cancel:
			// removing shifts later items down, so the index stays put
			for(int i = Bimp.pre; i < Bimp.tempSelectBitmap.size();){
				Bimp.tempSelectBitmap.remove(i);
			}
			finish();
			break;
		default:
			break;
		}

	}

}
