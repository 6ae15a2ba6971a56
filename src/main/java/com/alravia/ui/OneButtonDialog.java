/*
 * Single-button message dialog: onCreate puts the constructor's text into the layout and wires the
 * button. A click is forwarded to the listener set through setOnClickListener, or, when none is
 * set, it closes the dialog.
 */
package com.alravia.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.hpin.ics.lehuijia.R;

public class OneButtonDialog extends Dialog {

	private String text;
	private View.OnClickListener listener;

	public OneButtonDialog(Context context, String text) {
		super(context, R.style.Theme_dialog_btn);
		this.text = text;
	}

	public interface OnCustomDialogListener {
		public void back(String name);
	}

	/**
	 * This can be set before or after the dialog is shown, because the button's handler reads the
	 * field at click time, and a forwarded click no longer dismisses the dialog by itself.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		listener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_btn_dialog_layout);
		TextView textView = (TextView) findViewById(R.id.id_dialog_text);
		textView.setText(text);
		View clickBtn = findViewById(R.id.id_dialog_ok);
		clickBtn.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onClick(v);
			} else {
				dismiss();
			}
		}
	};

}
