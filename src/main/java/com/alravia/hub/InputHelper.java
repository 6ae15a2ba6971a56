/*
 * Switches a text field between the soft keyboard and an emoji panel, driven by one toggle icon.
 * isEmojiIv is true in keyboard mode and false while the panel shows, and each switch updates the
 * icon. Touch listeners keep the field and the panel from passing touches on while the panel is
 * up, and a touch on the mask hides everything.
 */
package com.alravia.hub;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alravia.util.Utilities;

import org.hpin.ics.lehuijia.R;

public class InputHelper implements View.OnClickListener {

	private View mEmojiLayout;
	private ImageView typeIv;
	private EditText inputEt;

	private Context mContext;

	private boolean isEmojiIv = true;

	public InputHelper(Context ctx, View emojiLayout, ImageView typeIv,
			EditText inputEt, View maskLayout) {
		this.mEmojiLayout = emojiLayout;
		this.typeIv = typeIv;
		this.inputEt = inputEt;
		this.mContext = ctx;
		inputEt.setFocusable(true);
		inputEt.setFocusableInTouchMode(true);
		inputEt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes touches while the panel is visible, so tapping the field cannot raise
				// the keyboard over it.
				return mEmojiLayout.getVisibility() == View.VISIBLE;
			}
		});
		typeIv.setOnClickListener(this);
		changeTypeIv(isEmojiIv);
		maskLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mEmojiLayout.getVisibility() == View.VISIBLE) {
					hideAll();
					return true;
				} else {
					return false;
				}
			}
		});
		emojiLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The panel swallows every touch so none pass on to the views behind it.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each tap flips the mode first, then shows the matching input.
		isEmojiIv = !isEmojiIv;
		if (isEmojiIv) {
			showSoftInput();
		} else {
			showEmojiLayout();
		}
	}

	private void changeTypeIv(boolean isEmojiIv) {
		if (isEmojiIv) {
			typeIv.setImageResource(R.drawable.input_icon);
		} else {
			typeIv.setImageResource(R.drawable.input_txt);
		}
	}

	public void show() {
		if (isEmojiIv) {
			showSoftInput();
		} else {
			showEmojiLayout();
		}
	}

	public void hideAll() {
		// Resets to keyboard mode, so the next tap on the icon opens the emoji panel.
		isEmojiIv = true;
		Utilities.closeInputMethod(inputEt);
		mEmojiLayout.setVisibility(View.GONE);
		changeTypeIv(true);
	}

	public void showSoftInput() {
		// The visibility check leaves an already open keyboard as it is.
		if (!Utilities.isShowSoftInput(mContext)) {
			Utilities.toggleInput(mContext);
		}
		inputEt.requestFocus();
		mEmojiLayout.setVisibility(View.GONE);

		changeTypeIv(true);
	}

	private void showEmojiLayout() {
		Utilities.closeInputMethod(inputEt);

		mEmojiLayout.setVisibility(View.VISIBLE);

		changeTypeIv(false);

	}

}
