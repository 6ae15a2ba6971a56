/*
 * Runs an avatar change: it opens a picker dialog, turns gallery or camera results into a crop
 * request, uploads the cropped bitmap, then sends the new icon URL to the server. Upload callbacks
 * post to handler, which closes the loading dialog and either submits the 10014 command or shows a
 * failure toast. The server's reply is then passed to handleCommand, which updates MyUser and the
 * given view.
 */
package com.alravia.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.LoadingNetDialog;
import com.alravia.util.OSSHelper;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SetHeadHelper {
	private Activity act;
	private String headFilePath;
	private Bitmap headBmp;
	private LoadingNetDialog dialog;
	private String headUrl;
	/**
	 * what 0 means the upload succeeded and headUrl is set; 1 means it failed. Either way the
	 * loading dialog is closed first.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(dialog != null){
				dialog.cancel();
				dialog = null;
			}
			switch(msg.what){
			case 0:
				ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_SETTING_HEAD_10014);
				cc.put("user_id", MyUser.getInstance().getUid());
				cc.put("icon", headUrl);
				cc.submit(act);
				break;
			case 1:
				Toast.makeText(act, "上传图片失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	public SetHeadHelper(Activity act){
		this.act = act;
	}
	
	public void showSettingHeadDialog(){
		// The camera result (request 2) reads headFilePath, so this must run before that result
		// arrives.
		headFilePath = Utilities.getImagePath("headIcon.png");
		SettingHeadDialog dialog = new SettingHeadDialog(act, headFilePath);
		dialog.show();
	}

	private void showLoading(){
		if(dialog == null){
			dialog = new LoadingNetDialog(act);
			dialog.show();
		}
	}
	
	public void onActivityResult(int requestCode, Intent data) {
		switch(requestCode){
		// Requests 1 and 2 both start a crop whose result comes back as request 3.
		case 1:
			Utilities.startPhotoZoom(act, data.getData(), 3);
			break;
		case 2:
			Utilities.handleCaptureResult(act, data, 3, headFilePath);
			break;
		case 3:
			if(data != null){
				showLoading();
				// The object name is the uid followed by the current millis, for example uid 42 at
				// 1000 ms gives "421000".
				final String name = String.valueOf(MyUser.getInstance().getUid()) + System.currentTimeMillis();
				final Bitmap bm = data.getParcelableExtra("data");
				OSSHelper.uploadBmp(name, bm, new OSSHelper.UploadEndListener() {
					@Override
					public void onUploadSuccess(String url) {
						headUrl = url;
						// The bitmap is kept so handleCommand can show it without downloading it
						// again.
						headBmp = bm;
						handler.sendEmptyMessage(0);
					}
					@Override
					public void onUploadFailure() {
						handler.sendEmptyMessage(1);
					}
				});
			}
			break;
		}
	}
	public void handleCommand(ServerCommand sc, ImageView headIcon){
		if(sc.isStateSuccess()){
			// The previous icon is deleted only after the server accepts the new URL.
			OSSHelper.deleteFile(MyUser.getInstance().getHeadIconPath());
			MyUser.getInstance().setHeadIconPath(headUrl);
			if(headIcon != null){
				if(headBmp != null){
					headIcon.setImageBitmap(headBmp);					
				}else{
					// With no local bitmap, the stored URL is loaded instead.
					ImageLoader.getInstance().displayImage(MyUser.getInstance().getHeadIconPath(), headIcon, MainTabActivity.instance.options);
				}
			}
		}
	}
	
	
}
