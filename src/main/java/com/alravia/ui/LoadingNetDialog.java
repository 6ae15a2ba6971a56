/*
 * Shows a themed dialog with a loading layout. Each call to show() starts the frame animation that
 * is the background of the loading image.
 */
package com.alravia.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import org.hpin.ics.lehuijia.R;

public class LoadingNetDialog extends Dialog {

	public LoadingNetDialog(Context context) {
		super(context, R.style.Theme_dialog);
		super.setContentView(R.layout.loading_frame_layout);
	}

	public void show() {
		super.show();
		// The image is looked up only after super.show(), and the cast needs that background to be
		// an AnimationDrawable.
		ImageView image = (ImageView) this.findViewById(R.id.loading_ani);
		AnimationDrawable animationDrawable = (AnimationDrawable) image.getBackground();
		animationDrawable.start();
	}
}
