/*
 * Lets a logged-in user type feedback and send it to the server as command CMD_ADVICE_10013, with
 * the user id and the text. The click handler builds and submits the command, and the reply
 * arrives later through handleCommand. On a success reply, handleCommand shows a toast, clears the
 * input and closes the host activity.
 */
package com.alravia.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.Utilities;

import org.hpin.ics.lehuijia.R;

@SuppressLint("NewApi")
public class AdviceFragement extends BaseFragment implements View.OnClickListener {
	private View mView;
	private EditText adviceEt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registCommandHander();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.advice_layout, container, false);
		initUI();
		return mView;
	}

	private void initUI() {
		if (mView != null) {
			LinearLayout send = (LinearLayout) mView.findViewById(R.id.advice_send_layout);
			send.setOnClickListener(this);
			View back = mView.findViewById(R.id.id_go_back);
			back.setOnClickListener(this);
			adviceEt = (EditText) mView.findViewById(R.id.advice_input_advice_et);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_go_back:
			getActivity().finish();
			break;

		// send advice
		case R.id.advice_send_layout: {
			String advice = adviceEt.getText().toString();
			// Blank input sends nothing and shows no message. The login check comes after this
			// one, so a logged-out user with empty text sees no toast either.
			if (Utilities.isEmpty(advice)) {
				break;
			}

			if (MyUser.getInstance().isLogin()) {
				ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_ADVICE_10013);
				cc.put("user_id", MyUser.getInstance().getUid());
				cc.put("text", advice);
				cc.submit(getActivity());
			} else {
				Toast.makeText(getActivity(), R.string.please_login, Toast.LENGTH_SHORT).show();
			}
		}
			break;

		}

	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		boolean handled = true;
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_ADVICE_10013:
			// A failed reply is still reported as handled, and the screen stays open with the
			// typed text kept.
			if (sc.isStateSuccess()) {
				// not need to parse.
				Toast.makeText(getActivity(), R.string.advice_send_success, Toast.LENGTH_SHORT).show();
				adviceEt.setText("");
				getActivity().finish();
			}

			break;
		default:
			// Any other command id goes to BaseFragment's own handling, and its result is
			// returned.
			handled = super.handleCommand(sc);
			break;
		}
		return handled;
	}
}
