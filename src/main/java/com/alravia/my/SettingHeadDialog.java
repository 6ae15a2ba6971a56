/*
 * A dialog that offers three choices for a new image: the camera, which writes to the file name
 * given at construction; a gallery or album picker; or cancel. Every button click ends by
 * cancelling the dialog.
 */
package com.alravia.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alravia.ui.album.AlbumActivity;
import com.alravia.util.Utilities;

import org.hpin.ics.lehuijia.R;

public class SettingHeadDialog extends Dialog implements android.view.View.OnClickListener {
    private Context mContext;
    private String fileName;
    /**
     * Set by fromSend; it switches the gallery button to open AlbumActivity.
     */
    private boolean isFromSendPost = false;

    public SettingHeadDialog(Context context,String fileName) {
        super(context, R.style.Theme_dialog);
        this.fileName=fileName;
        mContext = context;
        setContentView(R.layout.setting_head_layout);
        initUI();
    }
    
    public void fromSend(){
        isFromSendPost = true;
    }

    void initUI() {
        findViewById(R.id.setting_head_capture).setOnClickListener(this);
        findViewById(R.id.setting_head_gallery).setOnClickListener(this);
        findViewById(R.id.setting_head_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.setting_head_capture:
            // The cast requires the dialog's context to be an Activity.
            Utilities.gotoCapture(((Activity) mContext),2,fileName);
            break;
        case R.id.setting_head_gallery:
            if (isFromSendPost) {
                Intent intent = new Intent(getContext() , AlbumActivity.class);
                getContext().startActivity(intent);
            }
            else {
                Utilities.gotoGallery(((Activity) mContext),1);
            }
            break;
        default:
            break;
        }
        // Runs after every handled click, cancel included, so the dialog never stays open after a
        // choice.
        this.cancel();

    }

}
