/*
 * Shows the registration agreement layout, sets its header title and wires the back control
 * through initGoBack.
 */
package com.alravia.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravia.ui.BaseFragment;

import org.hpin.ics.lehuijia.R;

/**
 * 注册协议
 */
public class RegisteXieyiFragement extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with a null root; the fragment manager attaches it to the
		// container.
		myView = inflater.inflate(R.layout.registe_xieyi_layout, null);
		((TextView) myView.findViewById(R.id.screens_head_title)).setText(R.string.screens_registe_xieyi);
		initGoBack();
		return myView;
	}
}
