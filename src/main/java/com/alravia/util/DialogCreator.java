/*
 * Builds dialogs for callers. Two helpers only wrap custom dialog classes, while createDialog
 * assembles a non-cancelable alert from an inflated layout. Its OK button forwards to the caller's
 * listener, and its cancel button just closes it.
 */
package com.alravia.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.alravia.ui.OneButtonDialog;
import com.alravia.ui.TwoButtonDialog;

import org.hpin.ics.lehuijia.R;

public class DialogCreator {

	/**
	 * 单个按钮的对话框
	 * 
	 * @param context
	 * @param title
	 * @return
	 */
	public static Dialog createOneBtnDialog(Context context, String title) {
		return new OneButtonDialog(context, title);
	}
	
	/**
	 * 两个按钮的对话框
	 * 
	 * @param context
	 * @param title
	 * @param OKListener
	 * @return
	 */
	public static Dialog createTwoBtnDialog(Context context, String title,
			DialogInterface.OnClickListener OKListener) {
		return new TwoButtonDialog(context, title, OKListener);
	}

	/**
	 * 带 确认和取消按钮的对话框
	 * 
	 * @param context
	 * @param title
	 * @param OKListener
	 * @return
	 */
	public static Dialog createDialog(Context context, String title,
			DialogInterface.OnClickListener OKListener) {

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflated without a parent because the builder sets it as the dialog's content view.
		View v = layoutInflater.inflate(R.layout.one_btn_dialog_layout, null);

		return new AlertDialog.Builder(context).setView(v)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// A null listener is allowed; the OK button then only closes the
								// dialog.
								if (OKListener != null) {
									OKListener.onClick(dialog, which);
								}

								// The listener runs first, so it still sees the dialog open;
								// dismissal follows whatever it does.
								dialog.dismiss();
							}
						}

				)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}

				).create();
	}
}
