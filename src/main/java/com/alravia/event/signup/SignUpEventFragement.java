/*
 * Shows an event's sign-up page and submits the sign-up. Every onResume requests the event info
 * (60020) through initData, and handleCommand renders the reply with initTitle, initImages,
 * initUserInfo and initBtnImg. initBtnImg stores the server state in the state field, and clickBtn
 * reads it to decide whether a tap signs up (60023) or opens login. gotoLogin records the current
 * community, and onResume compares it after login to offer a community change. ZCEventFregment
 * reuses this layout and these helpers and overrides initData, handleCommand and clickBtn.
 */
package com.alravia.event.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.data.MyUser;
import com.alravia.event.EventActivity;
import com.alravia.event.EventConstants;
import com.alravia.home.MainTabActivity;
import com.alravia.my.ActivityLogin;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.Json_60020_Signup_Event;
import com.alravia.net.protocol.Json_60023_Event_SignUp_Info;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.order.OrderListView;
import com.alravia.ui.BaseFragment;
import com.alravia.util.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.hpin.ics.lehuijia.R;

public class SignUpEventFragement extends BaseFragment implements
		View.OnClickListener {
	int actionID;
	EditText nameEt;
	EditText phoneEt;
	DisplayImageOptions options;

	/**
	 * Set only by initBtnImg from server data; until the first reply arrives, clickBtn ignores
	 * taps.
	 */
	int state = EventConstants.EventUnstart;
	/**
	 * -1 means no login was started from this page; gotoLogin sets it and it is never reset.
	 */
	private int preCommunityId = -1;
	private String preCommunityName;
	private boolean isWaitingLogin = false;

	@Override
	public void onResume() {
		super.onResume();
		// 判断从登录页面回来后，提醒切换社区
		if (MyUser.getInstance().isLogin()
				&& preCommunityId != -1
				&& preCommunityId != MyUser.getInstance()
						.getCommunityID()) {
			if(isWaitingLogin){
				isWaitingLogin=false;
			EventActivity.toChangeCommunity(getActivity(), preCommunityId, preCommunityName);
			}else {
				getActivity().finish();
			}
		} else {
			isWaitingLogin=false;
			// Runs on the first resume as well, so the info request is made only after the view
			// exists.
			initData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		registCommandHander();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.lording).cacheInMemory(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
				.build();

		if (MyUser.getInstance().objMap.containsKey("action_id"))
			actionID = (Integer) MyUser.getInstance().getObjectAndClean(
					"action_id");

		myView = inflater.inflate(R.layout.signup_event_layout, null);

		myView.findViewById(R.id.sign_up_event_zhong_chou_layout)
				.setVisibility(View.GONE);
		myView.findViewById(R.id.address_ok).setVisibility(View.INVISIBLE);
		myView.findViewById(R.id.cart_head_go_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});

		nameEt = (EditText) myView.findViewById(R.id.sign_up_name_et);
		phoneEt = (EditText) myView.findViewById(R.id.sign_up_phone_et);

		myView.findViewById(R.id.sign_up_btn).setOnClickListener(this);

		return myView;
	}

	void initData() {
		// A logged-out user is sent as id 0, so the info can still load before login.
		int userid = 0;
		if (MyUser.getInstance().isLogin())
			userid = MyUser.getInstance().getUid();
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_SIGN_UP_EVENT_INFO_60020);
		cc.put("enr_id", actionID);
		cc.put("user_id", userid);
		cc.submit(getActivity());
	}

	void initTitle(String title) {
		TextView titleText = (TextView) myView
				.findViewById(R.id.address_new_title);
		titleText.setText(title);
	}

	void initImages(List<String> urls) {
		LinearLayout imgContentLayout = (LinearLayout) myView
				.findViewById(R.id.sign_up_event_img_layout);
		if (imgContentLayout == null)
			return;

		if (urls == null)
			return;

		// Clears earlier images, because each resume reloads the data and would otherwise add a
		// duplicate set.
		imgContentLayout.removeAllViews();
		for (int i = 0; i < urls.size(); i++) {
			ImageView iv = new ImageView(getActivity());
			imgContentLayout.addView(iv);
			iv.setAdjustViewBounds(true);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// Layout params are read after addView, because adding the view to the LinearLayout is
			// what gives it params to change.
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			iv.setLayoutParams(lp);
			ImageLoader.getInstance().displayImage(urls.get(i), iv, options);
		}
	}

	/**
	 * Rounded to the fen, and one trailing zero is dropped. For example, 12 gives
	 * "12", 12.5 gives "12.5", 12.05 gives "12.05" and 12.25 gives "12.25".
	 */
	String getMoneyStr(double fare) {
		// Rounding rather than truncating keeps a product such as 28.999... from becoming 28 fen
		// instead of 29.
		int fareFen = (int) Math.round(fare * 100);
		String moneyTxt = "" + fareFen / 100;
		int fen = fareFen % 100;
		if (fen > 0) {
			if (fen % 10 == 0) {
				moneyTxt += "." + fen / 10;
			} else if (fen > 9) {
				moneyTxt += "." + fen;
			} else {
				moneyTxt += ".0" + fen;
			}
		}
		return moneyTxt;
	}

	void initUserInfo(double fare, String stateStr, String name, String mobile,
			int state) {
		myView.findViewById(R.id.sign_up_self_info).setVisibility(
				View.VISIBLE);
		myView.findViewById(R.id.sign_up_btn).setVisibility(View.VISIBLE);

		TextView moneyTypeTv = (TextView) myView
				.findViewById(R.id.sign_up_event_money_des_tv);
		moneyTypeTv.setText(stateStr);

		TextView moneyTv = (TextView) myView
				.findViewById(R.id.sign_up_event_money_tv);
		if (fare > 0) {
			String moneyTxt = getMoneyStr(fare);
			// The length is taken before the currency suffix is added, so only the digits get 18sp
			// and the suffix gets 14sp. For 12.5, "12.5" covers indices 0 to 4 and the suffix
			// covers 4 to 5.
			int numLen = moneyTxt.length();
			moneyTxt += "元";
			SpannableString styledText = new SpannableString(moneyTxt);
			styledText.setSpan(new AbsoluteSizeSpan(18, true), 0, numLen,
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new AbsoluteSizeSpan(14, true), numLen,
					moneyTxt.length(),
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			moneyTv.setText(styledText, TextView.BufferType.SPANNABLE);
		} else {
			// A fee of zero or less shows the free label instead of an amount.
			moneyTv.setText("免费");
		}

		nameEt.setText(name);
		phoneEt.setText(mobile);

		// The fields can be edited only when the server has no name and no mobile for this user
		// and sign-up is open. In that case the logged-in user's phone number is filled in;
		// otherwise the server's values are shown read-only.
		if (Utilities.isEmpty(name) && Utilities.isEmpty(mobile)
				&& state == EventConstants.EventSignUp) {
			if (MyUser.getInstance().isLogin()) {
				phoneEt.setText(MyUser.getInstance().getPhoneNum());
			}
			nameEt.setFocusable(true);
			nameEt.setFocusableInTouchMode(true);
			phoneEt.setFocusable(true);
			phoneEt.setFocusableInTouchMode(true);
		} else {
			nameEt.setFocusable(false);
			nameEt.setFocusableInTouchMode(false);
			phoneEt.setFocusable(false);
			phoneEt.setFocusableInTouchMode(false);
		}
	}

	void initBtnImg(int state) {
		this.state = state;
		// States with no case below, such as EventUnstart, keep this image.
		int drawableId = R.drawable.unstart_btn;
		switch (state) {
		case EventConstants.EventSignUp:
			drawableId = R.drawable.baoming_btn;
			break;
		case EventConstants.EventSigned: {
			drawableId = R.drawable.yibaoming_btn;
			break;
		}
		case EventConstants.EventSignEnd: {
			drawableId = R.drawable.baoming_end_btn;
			break;
		}
		case EventConstants.EventWaitPay: {
			drawableId = R.drawable.pay_btn;
			break;
		}
		case EventConstants.EventWaitFill: {
			drawableId = R.drawable.bukuan_btn;
			break;
		}
		case EventConstants.EventRefund:
			drawableId = R.drawable.tuikuan_btn;
			break;
		case EventConstants.EventWaitRefund:
			drawableId = R.drawable.dengdaituikuan_btn;
			break;
		case EventConstants.EventRefundEnd:
			drawableId = R.drawable.yibaoming_btn;
			break;
		}

		ImageView btn = (ImageView) myView.findViewById(R.id.sign_up_btn);
		if (btn != null)
			btn.setImageResource(drawableId);
	}

	void clickBtn() {
		// Taps in any other state do nothing.
		if (state == EventConstants.EventSignUp || state == EventConstants.EventWaitPay) {
			if (MyUser.getInstance().isLogin()) {
				signup();
			} else {
				gotoLogin();
			}
		}
	}

	void gotoLogin() {
		isWaitingLogin =true;
		// Saves the community before login so onResume can tell whether logging in changed it.
		preCommunityId = MyUser.getInstance()
				.getCommunityID();
		preCommunityName = MyUser.getInstance().getCommunityName();
		// Login is launched from the static MainTabActivity instance rather than from this
		// fragment's activity.
		Intent intent = new Intent(MainTabActivity.instance, ActivityLogin.class);
		MainTabActivity.instance.startActivity(intent);
	}

	private void signup() {
		String name = nameEt.getText().toString();
		String phone = phoneEt.getText().toString();
		// Only emptiness is checked here; the phone format is left to the server.
		if (Utilities.isEmpty(name) || Utilities.isEmpty(phone)) {
			Toast.makeText(getActivity(), "请输入正确的信息", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_SIGN_UP_EVENT_60023);
		cc.put("enr_id", actionID);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("user_name", name);
		cc.put("user_mobile", phone);
		cc.submit(getActivity());
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		// Both sign-up commands return true even when the reply is not a success; all other
		// commands go to the base class.
		boolean res = false;
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_SIGN_UP_EVENT_INFO_60020: {
			if (sc.isStateSuccess()) {
				Json_60020_Signup_Event data = new Json_60020_Signup_Event(
						sc.getJsonStr());
				initTitle(data.enr_title);
				initImages(data.enr_image);
				String stateStr = "报名费";
				initUserInfo(data.enr_fee, stateStr, data.user_name,
						data.user_mobile, data.state);
				initBtnImg(data.state);
			}
			res = true;
		}
			break;
		case ProtocolCMD.CMD_SIGN_UP_EVENT_60023: {
			if (sc.isStateSuccess()) {
				Json_60023_Event_SignUp_Info data = new Json_60023_Event_SignUp_Info(
						sc.getJsonStr());
				// A paid event goes to the payment page with the pay command 60025, the returned
				// record id and the fee as a string. A free event reloads the info, so the button
				// shows its new state.
				if (data.enr_fee > 0) {
					OrderListView.toPayAcvity(getActivity(), ProtocolCMD.CMD_EVENT_SIGN_UP_PAY_60025,
							data._id, "" + data.enr_fee);
				} else {
					initData();
				}
			}
			res = true;
		}
			break;
		default:
			res = super.handleCommand(sc);
			break;
		}
		return res;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_up_btn: {
			clickBtn();
		}
			break;
		}
	}
}
