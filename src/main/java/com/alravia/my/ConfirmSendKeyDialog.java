/*
 * A confirmation dialog that shows a phone number and offers cancel and OK buttons. Cancel
 * dismisses the dialog through Dialog.cancel(). OK does nothing by itself but passes the click to
 * the listener set with setOnOkClickedListener, so the caller decides whether to dismiss the
 * dialog and what happens next.
 */
package com.alravia.my;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.hpin.ics.lehuijia.R;

public class ConfirmSendKeyDialog extends Dialog implements View.OnClickListener {

	private View.OnClickListener onOkClickedListener;

	public ConfirmSendKeyDialog(Context context, String phonenum) {
		super(context, R.style.Theme_dialog_black);
		setContentView(R.layout.regist_confirm_key_layout);
		initUI(phonenum);
	}

	void initUI(String phoneNumString) {
		View cancel = findViewById(R.id.cancel_layout);
		cancel.setOnClickListener(this);
		View ok = findViewById(R.id.ok_layout);
		ok.setOnClickListener(this);
		TextView phoneNum = (TextView) findViewById(R.id.phone_num_id);
		phoneNum.setText(phoneNumString);
	}

	public void setOnOkClickedListener(View.OnClickListener listener) {
		onOkClickedListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_layout:
			cancel();
			break;
		case R.id.ok_layout:
			// If no listener has been set, a tap on OK is ignored.
			if (onOkClickedListener != null) {
				onOkClickedListener.onClick(v);
			}
			break;
		}
	}

}
