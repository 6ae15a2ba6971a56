/*
 * Composes and sends a hub post made of text, an optional class and pictures. Pictures join the
 * list uris from album or camera results in onActivityResult, and from the shared
 * Bimp.tempSelectBitmap selection that onResume merges in. The grid adapter draws uris plus an add
 * cell. Pressing send uploads each picture and routes every outcome through handler to
 * uploadedOnePic. Only when all uploads succeed do the collected addresses go to
 * HubHelper.requestSendHubPost. Server replies arrive in handleCommand, which opens the class
 * chooser or closes the screen after a successful send.
 */
package com.alravia.hub;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.data.MyUser;
import com.alravia.my.SettingHeadDialog;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructHubPostClass;
import com.alravia.net.protocol.Json_50004_Hub_Post_Class;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.ui.LoadingNetDialog;
import com.alravia.ui.album.ImageItem;
import com.alravia.util.Bimp;
import com.alravia.util.BitmapCache;
import com.alravia.util.OSSHelper;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralvalor.view.emojicon.EmojiconEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hpin.ics.lehuijia.R;

@SuppressLint("NewApi")
public class HubSendFragement extends BaseFragment implements View.OnClickListener {

	private View mView;
	private EmojiconEditText inputEt;
	private LinearLayout classLayout;
	private TextView classTv;

	private GridView picLayout;
	private HubSendPostImgAdapter mAdapter;

	/**
	 * Uploaded address for each picture index in uris, filled by the upload callbacks; its values
	 * are what the post carries.
	 */
	private Map<Integer, String> urls = new HashMap<Integer, String>();
	/**
	 * Count of finished uploads in the current attempt, successes and failures alike; it is
	 * compared with uris.size() to detect the end of the batch.
	 */
	private int uploadedPicNum = 0;
	/**
	 * True while a batch is in flight, so a second tap on send cannot start another batch.
	 */
	private boolean isUploading = false;
	/**
	 * Set by any failed picture; once set, the batch ends without sending the post.
	 */
	private boolean isUploadedError = false;
	/**
	 * Loading dialog shown for the whole send; it is null when none is showing, which is how
	 * uploadPicList decides whether to create one.
	 */
	private LoadingNetDialog dialog;

	/**
	 * Circle the post belongs to, read from the shared map in initUI; it stays 0 if none was
	 * given.
	 */
	private int coterieId;

	/**
	 * Class picked in the chooser; null means no class and is passed on as null.
	 */
	private JsonStructHubPostClass selectedClass;

	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The picker selection is static and shared, so clearing it keeps pictures picked on
		// another screen from being merged into uris by checkPics.
		Bimp.tempSelectBitmap.clear();
		registCommandHander();
		// Retaining the instance keeps uris, urls and the upload counters while the view is
		// rebuilt after a configuration change.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.hub_send_post_layout, container,
				false);
		initUI();
		return mView;
	}

	private void initUI() {
		if (mView != null) {
			mView.findViewById(R.id.id_go_back).setOnClickListener(this);
			mView.findViewById(R.id.hub_post_photo_iv).setOnClickListener(this);
			mView.findViewById(R.id.hub_post_detail_send_layout)
					.setOnClickListener(this);

			mAdapter = new HubSendPostImgAdapter(getActivity());
			picLayout = (GridView) mView
					.findViewById(R.id.hub_send_post_pic_layout);
			picLayout.setAdapter(mAdapter);

			inputEt = (EmojiconEditText) mView
					.findViewById(R.id.hub_post_send_input_et);

			classLayout = (LinearLayout) mView
					.findViewById(R.id.hub_post_detail_send_class_layout);
			classTv = (TextView) mView.findViewById(R.id.hub_post_send_class_tv);
			classLayout.setOnClickListener(this);
			mInputHelper = new InputHelper(getActivity(),
					mView.findViewById(R.id.emojicon_layout),
					(ImageView) mView.findViewById(R.id.hub_post_send_type_iv),
					inputEt, mView.findViewById(R.id.mask_layout));
			mInputHelper.hideAll();

			// The key is cleared at once so a later screen cannot pick up a stale id. A recreated
			// view finds it cleared and keeps the id read before (the instance is retained).
			Integer id = (Integer) MyUser.getInstance().objMap
					.get("HubSendCoterieId");
			if (id != null) {
				coterieId = id;
			}
			MyUser.getInstance().objMap.put("HubSendCoterieId", null);

			options = new DisplayImageOptions.Builder().cacheInMemory(false)
					.cacheOnDisc(false)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			initPicLayout();
		}
	}

	private void initPicLayout() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public EmojiconEditText getEmojiiconEditText() {
		return inputEt;
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_go_back:
			getActivity().finish();
			break;
		case R.id.hub_post_detail_send_layout:
			String content = inputEt.getText().toString();
			// Text is required but pictures are not; with no pictures the upload step finishes at
			// once and the post is sent.
			if (!Utilities.isEmpty(content)) {
				startUploadPicList();
			} else {
				Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.hub_post_photo_iv:
			showSelectedPicDialog();
			break;
		case R.id.hub_post_detail_send_class_layout:
			// Only the class list is requested here; the chooser opens when the 50004 reply
			// reaches handleCommand.
			HubHelper.requestHubClass(getActivity());
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one entry per class plus a trailing none entry, and preselects the current class by
	 * _id. With three classes and the second one chosen, items has four entries and selectedIdx is
	 * 1; with nothing chosen it stays 3, the none entry. A null list leaves only the none entry.
	 */
	private void showChagneTagDialog(final List<JsonStructHubPostClass> list) {

		int count = list != null ? list.size() : 0;
		int selectedIdx = count;
		String[] items = new String[count + 1];
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				items[i] = list.get(i).name;
				if (selectedClass != null && selectedClass._id == list.get(i)._id) {
					selectedIdx = i;
				}
			}
		}
		// Last entry means "no class"
		items[count] = "无";

		new AlertDialog.Builder(getActivity())
				.setSingleChoiceItems(items, selectedIdx,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Any index past the list, which is the trailing none entry,
								// clears the selection.
								if (list != null && which < list.size()) {
									JsonStructHubPostClass selectHub = list
											.get(which);
									if (selectedClass == null
											|| selectHub._id != selectedClass._id) {
										selectedClass = selectHub;
									}
								} else {
									selectedClass = null;
								}
								initClass();
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Shows the class name on the chip and paints its background with the class colour, or the
	 * default blue when there is no class or no colour.
	 */
	private void initClass() {

		int color = getResources().getColor(R.color.transparentblue);

		if (selectedClass != null) {
			classTv.setText(selectedClass.name);
			if (!Utilities.isEmpty(selectedClass.color)) {
				String colorStr = selectedClass.color;
				// The server colour may lack the leading '#': "ff8800" becomes "#ff8800", the form
				// Color.parseColor expects.
				if (!selectedClass.color.startsWith("#")) {
					colorStr = "#" + colorStr;
				}
				color = Color.parseColor(colorStr);
			}
		} else {
			classTv.setText(R.string.hub_send_select_tag_tip);
		}
		if (classLayout != null) {
			// The cast needs the layout background to be a GradientDrawable; setColor then
			// recolours the existing shape in place.
			GradientDrawable bgShape = (GradientDrawable) classLayout
					.getBackground();
			bgShape.setColor(color);
		}

	}

	private static final int maxPicNum = 9;
	private String filePath;
	private InputHelper mInputHelper;

	/**
	 * Tells the picker how many items are already selected (Bimp.pre) and how many more fit
	 * (Bimp.max). With seven pictures in uris, max is 2; at nine it is 0 and only a toast is
	 * shown.
	 */
	private void showSelectedPicDialog() {
		Bimp.pre = Bimp.tempSelectBitmap.size();
		Bimp.max = maxPicNum - uris.size();
		if (Bimp.max > 0) {
			mInputHelper.hideAll();
			// A fresh timestamped path is stored before the dialog opens, because a camera result
			// (request 2 in onActivityResult) reads the photo back from filePath.
			filePath = Utilities.getImagePath(System.currentTimeMillis() + ".png");
			SettingHeadDialog dialog = new SettingHeadDialog(getActivity(), filePath);
			dialog.fromSend();
			dialog.show();
		} else {
			Toast.makeText(getActivity(), "最多只能选"+maxPicNum+"张哦,亲", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_HUB_POST_CLASS_50004:
			if (sc.isStateSuccess()) {
				Json_50004_Hub_Post_Class data = new Json_50004_Hub_Post_Class(
						sc.getJsonStr());
				showChagneTagDialog(data.data);
			}
			break;
		case ProtocolCMD.CMD_HUB_SEND_51006:
			if (sc.isStateSuccess()) {
				// Flag left in the shared map for whichever screen checks it after this one
				// finishes.
				MyUser.getInstance().objMap.put("HubSendSuccessed", true);
				getActivity().finish();
			}
			break;
		default:

			break;
		}
		return super.handleCommand(sc);
	}

	// what 0: one picture uploaded, what 1: a picture failed to upload
	private Handler handler = new Handler() {
		// The Handler is bound to the looper of the thread that builds the fragment, so each
		// upload outcome, whatever thread its callback runs on, reaches uploadedOnePic there one
		// at a time.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				uploadedOnePic();
				break;
			case 1:
				isUploadedError = true;
				// the screen may have been left while the upload ran
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "上传图片失败", Toast.LENGTH_SHORT)
							.show();
				}
				uploadedOnePic();
				break;
			}
		};
	};

	/**
	 * Called once per finished picture, or once when there are none. The batch ends when the count
	 * reaches uris.size(), when the list is empty, or on the first error. With three pictures, the
	 * third call sends the post. If the second fails instead, that call ends the batch without
	 * sending, and later calls only find the dialog already gone.
	 */
	private void uploadedOnePic() {
		uploadedPicNum++;
		if (uris == null || uris.size() == 0 || uris.size() == uploadedPicNum
				|| isUploadedError) {
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			isUploading = false;
			if (!isUploadedError) {
				Bimp.tempSelectBitmap.clear();
				HubHelper.requestSendHubPost(getActivity(), selectedClass,
						coterieId, inputEt.getText().toString(), urls.values());
			}
		}
	}

	private void startUploadPicList() {
		// Resets the per-attempt counters and addresses before a new batch.
		uploadedPicNum = 0;
		isUploadedError = false;
		urls.clear();
		uploadPicList();
	}

	/**
	 * Shows the loading dialog if none is up, then starts one upload per picture; if a batch is
	 * already running, it returns and leaves the dialog as it is.
	 */
	private void uploadPicList() {
		if (dialog == null) {
			dialog = new LoadingNetDialog(getActivity());
			dialog.show();
		}
		if (isUploading)
			return;
		if (uris != null && uris.size() > 0) {
			isUploading = true;
			for (int i = 0; i < uris.size(); i++) {
				// The index is captured so that each callback files its address under its own
				// picture's slot in urls, in whatever order the uploads finish.
				final int key = i;
				final String uri = uris.get(i);
				if (!Utilities.isEmpty(uri)) {
					byte[] data = Utilities.readFromUri(getActivity(), uri);
					if (data != null) {
						OSSHelper.upload(null, data,
								new OSSHelper.UploadEndListener() {
									@Override
									public void onUploadSuccess(String url) {
										urls.put(key, url);
										handler.sendEmptyMessage(0);
									}

									@Override
									public void onUploadFailure() {
										handler.sendEmptyMessage(1);
									}
								});
					} else {
						// A picture that cannot be read counts as a failure at once, which ends
						// the batch without sending.
						handler.sendEmptyMessage(1);
					}
				} else {
					handler.sendEmptyMessage(1);
				}

			}
		} else {
			// With no pictures, one call finishes the batch: uploadedPicNum becomes 1, the empty
			// check ends it, and the text is sent alone.
			uploadedOnePic();
		}
	}

	/**
	 * Picture URI strings in grid order; the adapter, the uploader and the delete handler all
	 * index into this list.
	 */
	private List<String> uris = new ArrayList<String>();

	/**
	 * getItem and getItemId return fixed values; each cell is built from its position in uris
	 * alone.
	 */
	public class HubSendPostImgAdapter extends BaseAdapter {

		private Context mContext;

		private DisplayImageOptions options;

		public HubSendPostImgAdapter(Context ctx) {
			mContext = ctx;
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.lording)
					.showImageForEmptyUri(R.drawable.lording)
					.showImageOnFail(R.drawable.lording).cacheInMemory(false)
					.cacheOnDisc(false).build();

		}

		@Override
		public int getCount() {

			// Adds one cell for adding a picture until the limit is reached: 4 pictures give 5
			// cells, and 9 give 9.
			return uris == null ? 1 : uris.size() >= maxPicNum ? uris.size()
					: uris.size() + 1;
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
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.hub_post_image_item, null);
				holder = new ViewHolder(convertView, deletePicListener);
				convertView.setTag(holder);
			}

			if (holder != null) {
				String uri = "";
				// The add cell sits past the last picture and gets an empty uri, which init draws
				// as the placeholder.
				if (position < uris.size()) {
					uri = uris.get(position);
				}
				holder.init(position, uri);
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView imgIv;
			public ImageView noImgIv;
			public ImageView deleteIv;
			public TextView noImgTv;

			/**
			 * All three clickable views share deletePicListener, which tells them apart by view
			 * id; init(0, "") starts the cell in the empty state.
			 */
			public ViewHolder(View view,
					android.view.View.OnClickListener listener) {
				imgIv = (ImageView) view.findViewById(R.id.hub_img_iv);
				noImgIv = (ImageView) view.findViewById(R.id.hub_no_img_iv);
				deleteIv = (ImageView) view.findViewById(R.id.delete_pic_iv);
				noImgTv = (TextView) view.findViewById(R.id.hub_no_img_tv);
				deleteIv.setOnClickListener(listener);
				imgIv.setOnClickListener(listener);
				noImgIv.setOnClickListener(listener);
				init(0, "");
			}

			public void init(int pos, String uri) {
				if (!Utilities.isEmpty(uri)) {
					ImageLoader.getInstance().displayImage(uri, imgIv, options);
					noImgIv.setVisibility(View.INVISIBLE);
					noImgTv.setVisibility(View.INVISIBLE);
					imgIv.setVisibility(View.VISIBLE);
					deleteIv.setVisibility(View.VISIBLE);
					// The position tag is how the shared click listener learns which picture a tap
					// refers to.
					deleteIv.setTag(pos);
					imgIv.setTag(pos);
				} else {
					noImgIv.setVisibility(View.VISIBLE);
					noImgTv.setVisibility(View.VISIBLE);
					imgIv.setVisibility(View.INVISIBLE);
					deleteIv.setVisibility(View.INVISIBLE);
				}
			}

			public void init(int pos, Bitmap bmp) {
				if (bmp != null) {
					imgIv.setImageBitmap(bmp);
					noImgIv.setVisibility(View.INVISIBLE);
					noImgTv.setVisibility(View.INVISIBLE);
					imgIv.setVisibility(View.VISIBLE);
					deleteIv.setVisibility(View.VISIBLE);
					deleteIv.setTag(pos);
					imgIv.setTag(pos);
				} else {
					noImgIv.setVisibility(View.VISIBLE);
					noImgTv.setVisibility(View.VISIBLE);
					imgIv.setVisibility(View.INVISIBLE);
					deleteIv.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	private View.OnClickListener deletePicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete_pic_iv:
				Integer pos = (Integer) v.getTag();
				// The uri must also leave Bimp.tempSelectBitmap; otherwise checkPics, which runs
				// on every resume, would add it back to uris.
				if (pos != null && pos < uris.size()) {
					String uri = uris.get(pos);
					uris.remove(uri);
					// The loop stops at the first match and leaves right after changing the
					// collection it is iterating.
					for (ImageItem item : Bimp.tempSelectBitmap) {
						if (uri.equals(item.uri.toString())) {
							Bimp.tempSelectBitmap.remove(item);
							break;
						}
					}
					initPicLayout();
				}
				break;
			case R.id.hub_no_img_iv:
				showSelectedPicDialog();
				break;
			case R.id.hub_img_iv:
				Integer bpos = (Integer) v.getTag();
				if (bpos != null && bpos < uris.size()) {
					Utilities.gotoScanPhoto(getActivity(), bpos, uris);
				}
				break;
			default:
				break;
			}
		}
	};

	// 处理页面上返回数据
	public void onActivityResult(int requestCode, Intent data) {
		switch (requestCode) {
		// 如果是直接从相册获取
		case 1:
			Uri uri = data.getData();
			addUri(uri.toString());
			break;
		// 如果是调用相机拍照时
		case 2:
			if (Utilities.hasSdcard()) {
				File tempFile = new File(filePath);
				if (tempFile != null) {
					addUri(Uri.fromFile(tempFile).toString());
				}
			} else {
				Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！",
						Toast.LENGTH_LONG).show();
			}
			break;

		}
	}

	private void addUri(String uri) {
		if (!Utilities.isEmpty(uri)) {
			uris.add(uri);
			initPicLayout();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		
		checkPics();
	}

	/**
	 * Frees cached bitmaps, then appends each selected picker item whose uri string is not yet in
	 * uris. For example, uris [a] and selection [a, b] become [a, b]. An empty selection leaves
	 * uris and the grid untouched.
	 */
	public void checkPics() {
		BitmapCache.destoryCache();
		ImageLoader.getInstance().clearMemoryCache();
		if (Bimp.tempSelectBitmap != null) {
			int size = Bimp.tempSelectBitmap.size();
			boolean has = false;
			if (size > 0) {
				for (ImageItem imageItem : Bimp.tempSelectBitmap) {
					has = false;
					for(String us : uris) {
						if(us.equals(imageItem.uri.toString())) {
							has = true;
							break;
						}
					}
				
					if(!has) {
						uris.add(imageItem.uri.toString());
					}
				}
				initPicLayout();
			}
		}
	}
	@Override
	public void onDestroy() {
		// The static selection outlives this screen, so it is emptied when the fragment is
		// destroyed.
		Bimp.tempSelectBitmap.clear();
		super.onDestroy();
	}
}
