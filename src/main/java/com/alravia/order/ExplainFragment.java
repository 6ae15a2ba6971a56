/*
 * Shows a title and a scrollable explanation text. When the launching intent carries neither, the
 * fragment fetches them from the server by id. The server reply arrives in handleCommand, which
 * decodes the text from Base64 before filling the same views.
 */
package com.alravia.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.Utilities;
import com.ta.utdid2.android.utils.Base64;

import org.hpin.ics.lehuijia.R;

@SuppressLint("NewApi")
public class ExplainFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered before any request is submitted so that the reply can reach handleCommand.
		registCommandHander();
		myView = inflater.inflate(R.layout.explain_layout, container, false);

		String titleStr = getActivity().getIntent().getStringExtra("title");
		String explainStr = getActivity().getIntent().getStringExtra("explain");
		// The server is asked only when both extras are empty; a missing id is sent as -1.
		if (Utilities.isEmpty(titleStr) && Utilities.isEmpty(explainStr)) {
			Integer id = getActivity().getIntent().getIntExtra("id", -1);
			ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_EXPLAIN_15001);
			cc.put("id", id);
			cc.submit(getActivity());
		} else {
			initUI(explainStr, titleStr);
		}
		return myView;
	}

	private void initUI(String explainStr, String titleStr) {
		myView.findViewById(R.id.head_go_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
		TextView titleTv = ((TextView) myView.findViewById(R.id.id_tile_text));
		TextView desTv = ((TextView) myView.findViewById(R.id.id_des_text));
		// The scrolling movement method lets long text scroll inside the TextView itself.
		desTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		titleTv.setText(titleStr);
		desTv.setText(explainStr);
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {

		boolean handled = true;
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_EXPLAIN_15001:
			String titleStr = sc.getJsonProtocolObj().jsonObject
					.optString("title");
			String explainStr = sc.getJsonProtocolObj().jsonObject
					.optString("text");
			// An empty or missing text is shown as it is; otherwise the text is Base64-decoded to
			// a String with the platform charset.
			if (!Utilities.isEmpty(explainStr)) {
				explainStr = new String(Base64.decode(explainStr.getBytes(), 0));
			}
			initUI(explainStr, titleStr);
			break;
		default:
			// Any other command goes to the base fragment, and its result is returned.
			handled = super.handleCommand(sc);
		}
		return handled;
	}

}
