/*
 * Lets the user switch to an event's community before continuing. onCreateView takes a target
 * community id and name left in MyUser's object map and shows that target next to the user's
 * current community. Tapping the target sends a select-community request (50006). Only when
 * handleCommand sees a successful reply are the user's community id and name updated and the
 * activity closed. Tapping the current community just closes the activity.
 */
package com.alravia.event.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;

import org.hpin.ics.lehuijia.R;

public class ChangeCommunityFragement extends BaseFragment implements
		View.OnClickListener {  //切换小区的fragment

	private int communityId;
	private String communityName = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		registCommandHander();

		// If either key is absent, the field keeps its default: id 0, or an empty name.
		if (MyUser.getInstance().objMap.containsKey("EventChangeCommunityId"))
			communityId = (Integer) MyUser.getInstance().getObjectAndClean(
					"EventChangeCommunityId");

		if (MyUser.getInstance().objMap.containsKey("EventChangeCommunityName")) {
			communityName = (String) MyUser.getInstance().getObjectAndClean(
					"EventChangeCommunityName");
		}

		myView = inflater.inflate(R.layout.signup_event_change_community_layout,
				null);

		TextView nowTv = (TextView) myView.findViewById(R.id.now_community_name);
		TextView preTv = (TextView) myView.findViewById(R.id.pre_community_name);

		// The first line shows the target community and the second the user's present one; onClick
		// tells them apart by these two view ids.
		nowTv.setText(communityName);
		preTv.setText(MyUser.getInstance().getCommunityName());

		nowTv.setOnClickListener(this);
		preTv.setOnClickListener(this);

		return myView;
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_SELECT_COMMUNITY_50006:
			//返回选择社区信息
			if (sc.isStateSuccess()) {
				// The fields read at creation are stored only after the server accepts the switch,
				// so a failed reply leaves the user's community unchanged.
				MyUser.getInstance().setCommunityID(communityId);
				MyUser.getInstance().setCommunityName(communityName);
				getActivity().finish();
			}
			break;

		default:
			break;
		}
		// The reply is passed on to the base class even after it has been handled here.
		return super.handleCommand(sc);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.now_community_name:
			sendSelectCommunity(communityId);
			break;
		case R.id.pre_community_name:
			getActivity().finish();
			break;
		}
	}

	private void sendSelectCommunity(int id) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_SELECT_COMMUNITY_50006);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("community_id", id);
		cc.submit(getActivity());
	}

}
