/*
 * Collects a name and phone number to sign up for the activity of a hub post handed over through
 * the shared MyUser map. Both fields must be non-empty before HubHelper.requestHubSign is called
 * with the post id and action id. The screen closes on back, on close, or when a 51016 reply
 * reports success, in which case it first marks the post as joined.
 */
package com.alravia.hub;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alravia.data.MyUser;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.JsonStructHubPost;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.Utilities;

import org.hpin.ics.lehuijia.R;

@SuppressLint("NewApi")
public class HubSignFragement extends BaseFragment implements View.OnClickListener {

	private View mView;
	/**
	 * Post read from the shared map under "HubSignInfo"; its _id and action.id are sent with the
	 * sign-up.
	 */
	private JsonStructHubPost post;

	private EditText nameEt;
	private EditText phoneEt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registCommandHander();
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.hub_sign_layout, container, false);
		initUI();
		return mView;
	}

	private void initUI() {
		if (mView != null) {
			mView.findViewById(R.id.id_go_back).setOnClickListener(this);
			mView.findViewById(R.id.hub_sign_ok_iv).setOnClickListener(this);
			mView.findViewById(R.id.hub_sign_close_iv).setOnClickListener(this);

			nameEt = (EditText) mView.findViewById(R.id.hub_sign_name_et);
			phoneEt = (EditText) mView.findViewById(R.id.hub_sign_phone_et);

			// The opener must set "HubSignInfo" before the view is first created, or post._id fails
			// when OK is pressed. The entry is cleared right after reading, so a recreated view
			// (the instance is retained) keeps the post it read before.
			if (post == null) {
				post = (JsonStructHubPost) MyUser.getInstance().objMap
						.get("HubSignInfo");
				MyUser.getInstance().objMap.put("HubSignInfo", null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_go_back:
		// Back and close act the same way: the screen just finishes.
		case R.id.hub_sign_close_iv:
			getActivity().finish();
			break;
		case R.id.hub_sign_ok_iv:
			String name = nameEt.getText().toString();
			String phone = phoneEt.getText().toString();
			if (Utilities.isEmpty(name)) {
				Toast.makeText(getActivity(), "请输入您的姓名", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (Utilities.isEmpty(phone)) {
				Toast.makeText(getActivity(),
						R.string.please_input_right_phone_num, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			HubHelper.requestHubSign(getActivity(), name, phone, post._id,
					post.action.id);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		// 51016 counts as handled even when the reply reports failure; every other command goes to
		// the base class.
		boolean handled = true;
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_HUB_SIGN_51016:
			if (sc.isStateSuccess()) {
				// The flag is set on the object taken from the shared map, so any holder of that
				// same object sees the post as joined.
				post.participate = true;
				getActivity().finish();
			}
			break;
		default:
			handled = super.handleCommand(sc);
			break;
		}
		return handled;
	}

}
