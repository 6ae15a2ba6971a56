package com.alravia.ui.album;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alravia.util.Bimp;
import com.alravia.util.BitmapCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hpin.ics.lehuijia.R;

/**
 * 相册文件夹列表. Lists the folders of AlbumActivity.contentList; a folder opens as a grid whose
 * picks go into Bimp.tempSelectBitmap under the same limit as AlbumActivity (max plus pre).
 * Back from a folder returns to the list; 完成 keeps the picks, 取消 drops the ones made here.
 */
public class ImageFileActivity extends Activity implements View.OnClickListener {

	private List<ImageBucket> folders;
	private ListView folderList;
	private GridView gridView;
	private TextView titleTv;
	private TextView emptyTv;
	private Button okButton;
	private ImageBucket currentFolder;
	private ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
	// 打开时已选的图片, 不再列出 (as AlbumActivity does)
	private Set<String> preSelectedIds = new HashSet<String>();
	private int startSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_image_file);

		folders = AlbumActivity.contentList;
		for (ImageItem it : Bimp.tempSelectBitmap) {
			preSelectedIds.add(it.imageId);
		}
		startSize = Bimp.tempSelectBitmap.size();

		titleTv = (TextView) findViewById(R.id.image_file_title);
		emptyTv = (TextView) findViewById(R.id.image_file_empty);
		okButton = (Button) findViewById(R.id.image_file_ok);
		okButton.setOnClickListener(this);
		findViewById(R.id.image_file_cancel).setOnClickListener(this);

		folderList = (ListView) findViewById(R.id.image_file_list);
		folderList.setAdapter(new FolderAdapter(this));
		folderList.setEmptyView(emptyTv);
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFolder(folders.get(position));
			}
		});
		gridView = (GridView) findViewById(R.id.image_file_grid);
	}

	private void showFolder(ImageBucket bucket) {
		currentFolder = bucket;
		dataList.clear();
		for (ImageItem ii : bucket.imageList) {
			if (!preSelectedIds.contains(ii.imageId)) {
				dataList.add(ii);
			}
		}
		AlbumGridViewAdapter adapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmap);
		adapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, View checkMark) {
				ImageItem item = dataList.get(position);
				// 已到上限: a tap can only take a picture off
				if (Bimp.tempSelectBitmap.size() >= Bimp.max + Bimp.pre) {
					toggleButton.setChecked(false);
					checkMark.setVisibility(View.GONE);
					if (!Bimp.tempSelectBitmap.remove(item)) {
						Toast.makeText(ImageFileActivity.this, "最多只能选" + Bimp.max + "张哦,亲", Toast.LENGTH_SHORT)
								.show();
					}
				} else if (isChecked) {
					checkMark.setVisibility(View.VISIBLE);
					Bimp.tempSelectBitmap.add(item);
				} else {
					Bimp.tempSelectBitmap.remove(item);
					checkMark.setVisibility(View.GONE);
				}
				updateOkButton();
			}
		});
		gridView.setAdapter(adapter);
		folderList.setVisibility(View.GONE);
		emptyTv.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.VISIBLE);
		titleTv.setText(bucket.bucketName);
		updateOkButton();
	}

	private void showFolderList() {
		currentFolder = null;
		gridView.setVisibility(View.GONE);
		okButton.setVisibility(View.GONE);
		folderList.setVisibility(View.VISIBLE);
		// 列表为空时 setEmptyView 会显示空提示
		((BaseAdapter) folderList.getAdapter()).notifyDataSetChanged();
		titleTv.setText(R.string.album_folder_title);
	}

	private void updateOkButton() {
		okButton.setText("完成" + (Bimp.tempSelectBitmap.size() - Bimp.pre));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_file_ok:
			finish();
			break;
		case R.id.image_file_cancel:
			// 去掉在这里新选的
			while (Bimp.tempSelectBitmap.size() > startSize) {
				Bimp.tempSelectBitmap.remove(Bimp.tempSelectBitmap.size() - 1);
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (currentFolder != null) {
			showFolderList();
		} else {
			super.onBackPressed();
		}
	}

	private class FolderAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public FolderAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return folders == null ? 0 : folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.plugin_camera_image_file_item, parent, false);
			}
			ImageBucket bucket = folders.get(position);
			ImageView cover = (ImageView) convertView.findViewById(R.id.image_file_item_cover);
			TextView name = (TextView) convertView.findViewById(R.id.image_file_item_name);
			TextView count = (TextView) convertView.findViewById(R.id.image_file_item_count);
			name.setText(bucket.bucketName);
			count.setText(getString(R.string.album_folder_count, bucket.count));
			BitmapCache.displayBmp(cover, bucket.imageList.get(0).uri);
			return convertView;
		}
	}
}
