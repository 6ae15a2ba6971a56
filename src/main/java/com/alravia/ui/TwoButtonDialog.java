/*
 * Confirm/cancel dialog: onCreate fills in the constructor's text and wires both buttons. Confirm
 * reports to the DialogInterface.OnClickListener passed in, and cancel only closes the dialog.
 */
package com.alravia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.hpin.ics.lehuijia.R;

public class TwoButtonDialog extends Dialog implements DialogInterface {

	private String text;

	private DialogInterface.OnClickListener customDialogListener;

	public TwoButtonDialog(Context context, String text, DialogInterface.OnClickListener listener) {
		super(context, R.style.Theme_dialog_btn);
		this.text = text;
		this.customDialogListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_btn_dialog_layout);
		TextView textView = (TextView) findViewById(R.id.id_dialog_text);
		textView.setText(text);
		View clickBtn = findViewById(R.id.id_dialog_ok);
		clickBtn.setOnClickListener(clickListener);
		View cancelBtn = findViewById(R.id.id_dialog_cancel);
		cancelBtn.setOnClickListener(CancelListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (customDialogListener != null) {
				// The listener receives this dialog and which value 0, and it runs before dismiss,
				// so the dialog is still showing while it executes.
				customDialogListener.onClick(TwoButtonDialog.this, 0);
				dismiss();
			}
		}
	};

	private View.OnClickListener CancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cancel only dismisses and does not call the listener.
			dismiss();
		}
	};

}
