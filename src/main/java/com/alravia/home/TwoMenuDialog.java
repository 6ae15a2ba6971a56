/*
 * A Dialog that passes its context and theme to the platform Dialog.
 */
package com.alravia.home;

import android.app.Dialog;
import android.content.Context;

public class TwoMenuDialog extends Dialog {

	public TwoMenuDialog(Context context, int theme) {
		super(context, theme);
	}
}
