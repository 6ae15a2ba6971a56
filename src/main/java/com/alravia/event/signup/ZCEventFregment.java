/*
 * Variant of the sign-up page that adds three progress indicators and its own request pair.
 * initData loads info through 60021, and handleCommand fills the inherited title, images and user
 * fields, then initZCInfo and initBtnImg. clickBtn also accepts EventWaitFill and submits 60024. A
 * successful submit always opens payment with 60026, whatever the fee. Login, resume and image
 * handling come unchanged from SignUpEventFragement, whose onResume calls the initData override
 * here.
 */
package com.alravia.event.signup;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.data.MyUser;
import com.alravia.event.EventConstants;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.Json_60021_ZC_Event;
import com.alravia.net.protocol.Json_60023_Event_SignUp_Info;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.order.OrderListView;
import com.alravia.ui.progress.RoundProgressBarWidthNumber;
import com.alravia.util.Utilities;

import org.hpin.ics.lehuijia.R;

public class ZCEventFregment extends SignUpEventFragement { //支持或者退款类型

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// myView is assigned by the parent's onCreateView, which also registers the command
		// handler and sets up the views.
		return myView;
	}

	@Override
	void initData() {
		int userid = 0;
		if (MyUser.getInstance().isLogin())
			userid = MyUser.getInstance().getUid();
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_ZC_EVENT_INFO_60021);
		cc.put("enr_id", actionID);
		cc.put("user_id", userid);
		cc.submit(getActivity());
	}

	private void initZCInfo(Json_60021_ZC_Event data) {
		myView.findViewById(R.id.sign_up_event_zhong_chou_layout)
				.setVisibility(View.VISIBLE);

		TextView redNum = (TextView) myView
				.findViewById(R.id.sign_up_event_num_red);
		RoundProgressBarWidthNumber redProgress = (RoundProgressBarWidthNumber) myView
				.findViewById(R.id.sign_up_event_progress_red);
		// The red pair shows euser_count and euser_percent as received.
		redNum.setText("" + data.euser_count);
		redProgress.setProgress(data.euser_percent);

		TextView greenNum = (TextView) myView
				.findViewById(R.id.sign_up_event_num_green);
		RoundProgressBarWidthNumber greenProgress = (RoundProgressBarWidthNumber) myView
				.findViewById(R.id.sign_up_event_progress_green);
		greenNum.setText("" + data.end_days);
		// The green ring shows the remaining part of the period, so an edays_percent of 30 draws
		// 70.
		greenProgress.setProgress(100 - data.edays_percent);

		TextView blueNum = (TextView) myView
				.findViewById(R.id.sign_up_event_num_blue);
		RoundProgressBarWidthNumber blueProgress = (RoundProgressBarWidthNumber) myView
				.findViewById(R.id.sign_up_event_progress_blue);

		TextView statusTv = (TextView) myView
				.findViewById(R.id.sign_up_event_progress_status_tv);
		statusTv.setText(EventConstants.getStateDes(data.state));

		String moneyTxt = "￥";
		// For an enr_money of 12.5 this gives the symbol followed by "12.5". The symbol, at index
		// 0 to 1, gets 14sp and the digits get 18sp.
		moneyTxt += getMoneyStr(data.enr_money);

		SpannableString styledText = new SpannableString(moneyTxt);
		styledText.setSpan(new AbsoluteSizeSpan(14, true), 0, 1,
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new AbsoluteSizeSpan(18, true), 1,
				moneyTxt.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		blueNum.setText(styledText, TextView.BufferType.SPANNABLE);
		blueProgress.setProgress(data.emoney_percent);

	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		boolean res = false;
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_ZC_EVENT_INFO_60021: {
			if (sc.isStateSuccess()) {
				Json_60021_ZC_Event data = new Json_60021_ZC_Event(
						sc.getJsonStr());
				initTitle(data.enr_title);
				initImages(data.enr_image);

				String stateStr = "报名费";
				// These three states label the fee with the balance text instead of the sign-up
				// fee text.
				if (data.state == EventConstants.EventWaitFill || data.state == EventConstants.EventRefund || data.state == EventConstants.EventWaitRefund ) 
					stateStr = "补余款";
				initUserInfo(data.enr_fee, stateStr, data.user_name,
						data.user_mobile, data.state);

				initZCInfo(data);

				initBtnImg(data.state);
			}
			res = true;
		}

			break;
		case ProtocolCMD.CMD_ZC_EVENT_60024: {
			if (sc.isStateSuccess()) {
				Json_60023_Event_SignUp_Info data = new Json_60023_Event_SignUp_Info(
						sc.getJsonStr());
				OrderListView.toPayAcvity(getActivity(), ProtocolCMD.CMD_EVENT_ZC_PAY_60026, data._id,
						"" + data.enr_fee);
			}
			res = true;
		}
			break;
		}
		// Unlike the parent, unmatched commands are not passed to the base class; they return
		// false.
		return res;
	}

	@Override
	void clickBtn() {
		// The checks and request repeat the parent's signup, which is private, but send 60024 so
		// the reply reaches the payment case above.
		if (state == EventConstants.EventSignUp || state == EventConstants.EventWaitPay || state == EventConstants.EventWaitFill) {
			if (MyUser.getInstance().isLogin()) {
				String name = nameEt.getText().toString();
				String phone = phoneEt.getText().toString();
				if (Utilities.isEmpty(name) || Utilities.isEmpty(phone)) {
					Toast.makeText(getActivity(), "请输入正确的信息",
							Toast.LENGTH_SHORT).show();
					return;
				}

				ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_ZC_EVENT_60024);
				cc.put("enr_id", actionID);
				cc.put("user_id", MyUser.getInstance().getUid());
				cc.put("user_name", name);
				cc.put("user_mobile", phone);
				cc.submit(getActivity());
			} else {
				gotoLogin();
			}
		}
	}

}
