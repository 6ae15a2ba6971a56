/*
 * Drives a phone-based flow that either registers a new account or resets a forgotten password,
 * depending on isRegist. The user enters a phone number and confirms a dialog that requests a key.
 * The user then types the received key for server verification and sets a password; registration
 * first detours through community selection and finishes from onResume. Each step submits a
 * ClientCommand and advances only when handleCommand sees a successful reply, which updates
 * currentStep and redraws through showNextUI. A Handler-driven countdown in leftTime gates
 * re-sending the key.
 */
package com.alravia.my;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.address.SelectCommunityActivity;
import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.Json_10001_Regist_Login;
import com.alravia.net.protocol.Json_10009_Find_Pwd_Phone_Key;
import com.alravia.net.protocol.Json_10010_Find_Pwd;
import com.alravia.net.protocol.Json_10011_Regist_Phone_Key;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.Utilities;
import com.umeng.message.UmengRegistrar;

import org.hpin.ics.lehuijia.R;

@SuppressLint("NewApi")
public class RegisterFragment extends BaseFragment implements View.OnClickListener, TextWatcher{

	/**
	 * True for registration, false for password reset; it picks the title, the key-request command
	 * and the final command.
	 */
	private boolean isRegist = true;
	private View mView;
	/**
	 * Holds one of the INPUT_* constants; it changes only on successful server replies and on
	 * cancelling the confirm dialog.
	 */
	private int currentStep = INPUT_PHONE_NUM;
	private LinearLayout nextStepLayout;
	private TextView nextStep;
	/**
	 * Tracks whether the current step's field is filled; clickNextStep must check it because
	 * changeButtonEnabled only recolors the layout and never blocks clicks.
	 */
	private boolean nextStepEnabled = false;
	private ImageView agreeUserProtocolIv;
	private boolean isAgreeUserProtocol = true;

	private View inputPhoneNum;
	private EditText phoneNumEt;

	private EditText keyEt;

	private EditText pwdEt;
	
	private View inputKey;
	private View inputPwd;
	private LinearLayout cdLayout;
	private TextView cdTv;
	/**
	 * Seconds left before the key may be requested again; it is seeded from the reply's end_time
	 * and counted down by mHandle.
	 */
	private int leftTime;
	private static final int INPUT_PHONE_NUM = 1;
	private static final int INPUT_KEY = 2;
	private static final int INPUT_PWD = 3;
	private static final int INPUT_COMMUNITY = 4;
	private String phoneNum = "";
	private String key = "";
	private TextView inputKeyTipTv;
	private ConfirmSendKeyDialog confirmDialog;
	/**
	 * Set in onResume from the community picker and sent as community_id with the registration
	 * command.
	 */
	private int communityID;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registCommandHander();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The opener puts "isRegist" into objMap before this view is created. The entry is
		// consumed here; a view created again keeps the flag already read, or the saved one.
		if (savedInstanceState != null) {
			isRegist = savedInstanceState.getBoolean("isRegist");
		}
		if (MyUser.getInstance().objMap.get("isRegist") != null) {
			isRegist = (Boolean) MyUser.getInstance().objMap.get("isRegist");
		}
		MyUser.getInstance().objMap.put("isRegist", null);
		mView = inflater.inflate(R.layout.regist_layout, container, false);
		initUI();
		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isRegist", isRegist);
	}


	private void initUI() {
		if(mView != null){
			TextView titleTv = (TextView)mView.findViewById(R.id.id_regist_title_tv);
			if(isRegist){
				titleTv.setText(R.string.phone_fast_regist);
			}else{
				titleTv.setText(R.string.find_pass_word);
			}
			View back = mView.findViewById(R.id.id_go_back);
			back.setOnClickListener(this);
			
			nextStep = (TextView)mView.findViewById(R.id.next_step);
			nextStepLayout = (LinearLayout)mView.findViewById(R.id.next_step_layout);
			nextStepLayout.setOnClickListener(this);
			changeButtonEnabled(nextStepLayout, nextStepEnabled);
			
			inputPhoneNum = mView.findViewById(R.id.regist_input_phone_num);
			inputPwd = mView.findViewById(R.id.regist_input_pwd);
			inputKey = mView.findViewById(R.id.regist_input_key);
			agreeUserProtocolIv = (ImageView)mView.findViewById(R.id.cart_item_select);
			agreeUserProtocolIv.setOnClickListener(this);
			changeAgreeUserProtoEnabled();
			
			phoneNumEt = (EditText)mView.findViewById(R.id.regist_input_phone_num_et);
			phoneNumEt.addTextChangedListener(this);
			
			cdLayout = (LinearLayout)mView.findViewById(R.id.resent_layout);
			cdTv = (TextView)mView.findViewById(R.id.cd_tv);
			cdLayout.setOnClickListener(this);
			// Zero means requestPhoneKey is not blocked; the resend layout stays gray until
			// updateLeftTime repaints it in the key step.
			leftTime = 0;
			changeButtonEnabled(cdLayout, false);
			
			keyEt = (EditText)mView.findViewById(R.id.regist_input_key_et);
			keyEt.addTextChangedListener(this);
			
			inputKeyTipTv = (TextView)mView.findViewById(R.id.input_key_tip);
			
			pwdEt = (EditText)mView.findViewById(R.id.regist_input_pwd_et);
			pwdEt.addTextChangedListener(this);
			
			mView.findViewById(R.id.registe_xieyi_tv).setOnClickListener(this);
			
			// Renders whatever currentStep already holds, so a view created again returns to the
			// step reached before.
			showNextUI();
		}
	}

	private void showNextUI() {
		// Each step starts with the button off; it turns on only when a later edit or agreement
		// toggle runs checkNextStepEnabled.
		nextStepEnabled = false;
		switch(currentStep){
		case INPUT_PHONE_NUM:
			nextStep.setText(R.string.next_step);
			break;
		case INPUT_KEY:
			nextStep.setText(R.string.next_step);
			// Starts the resend countdown as soon as the key step appears.
			updateLeftTime();
			String tipFormat = getActivity().getString(R.string.please_set_key);
			inputKeyTipTv.setText(String.format(tipFormat, phoneNum));
			break;
		case INPUT_PWD:
			nextStep.setText(R.string.complete);
			break;
		}
		// Exactly one of the three input panels is visible for the current step.
		setViewVisible(inputPhoneNum, currentStep == INPUT_PHONE_NUM);
		setViewVisible(inputKey, currentStep == INPUT_KEY);
		setViewVisible(inputPwd, currentStep == INPUT_PWD);
		changeButtonEnabled(nextStepLayout, nextStepEnabled);
	}
	
	private void updateLeftTime(){
		// The tick chain stops itself once the step changes or the fragment detaches, because no
		// further message is posted.
		if(currentStep == INPUT_KEY && getActivity() != null){
			if(leftTime > 0){
				String resentFormat = getActivity().getString(R.string.resent_key);
				cdTv.setText(String.format(resentFormat, leftTime));
			}else{
				cdTv.setText(R.string.resent_key1);
			}
			changeButtonEnabled(cdLayout, leftTime <= 0);
			// Example: end_time 60 shows the count 60, then each one-second message lowers it to
			// 59, 58, and so on; at 0 the plain resend text shows, the layout turns red and
			// posting stops.
			if(leftTime > 0){
				mHandle.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}
	
	/**
	 * Each delayed message lowers leftTime by one and re-renders, and that render schedules the
	 * next tick while time remains.
	 */
	private Handler mHandle = new Handler(){
		public void handleMessage(Message msg) {
			leftTime--;
			updateLeftTime();
		}
	};
	
	private void changeAgreeUserProtoEnabled(){
		if(isAgreeUserProtocol){
			agreeUserProtocolIv.setImageResource(R.drawable.purchase_car_checkon);
		}else{
			agreeUserProtocolIv.setImageResource(R.drawable.purchase_car_checkoff);
		}
	}
	
	private void setViewVisible(View view, boolean isVisible){
		if(isVisible){
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.GONE);
		}
	}
	
	
	private void showKeyDialog(){
		// The null check keeps repeated taps from stacking dialogs; the field is cleared on cancel
		// and after any key reply.
		if(confirmDialog == null){
			confirmDialog = new ConfirmSendKeyDialog(getActivity(), phoneNum);
			confirmDialog.setCanceledOnTouchOutside(false);
			confirmDialog.setOnOkClickedListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// OK only sends the request; the dialog stays open until handlePhoneKeySuccess
					// dismisses it.
					requestPhoneKey();
				}
			});
			confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					confirmDialog = null;

					// Cancelling keeps the user on the phone step so another number can be
					// entered.
					currentStep = INPUT_PHONE_NUM;
				}
			});
			confirmDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_go_back:
			getActivity().finish();
			break;
		case R.id.next_step_layout:
			clickNextStep();
			break;
		case R.id.resent_layout:
			// Re-sends to the number captured at step one; requestPhoneKey ignores the click while
			// the countdown is running.
			requestPhoneKey();
			break;
		case R.id.registe_xieyi_tv:
			// Tells ActivityMy which page to open through the shared objMap.
			MyUser.getInstance().objMap.put("myType", ActivityMy.TYPE_RESITE_XIEYI);
			getActivity().startActivity(new Intent(getActivity(), ActivityMy.class));
			break;
		case R.id.cart_item_select:
			isAgreeUserProtocol = !isAgreeUserProtocol;
			changeAgreeUserProtoEnabled();
			// The phone step needs agreement, so toggling it re-evaluates the button.
			checkNextStepEnabled();
			break;
		}
	}


	private void requestPhoneKey() {
		// This countdown guard covers both the dialog's OK button and the resend link.
		if(leftTime <= 0){
			if(isRegist){
				ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_REGIST_PHONE_KEY_10011);
				cc.put("mobile", phoneNum);
				cc.submit(getActivity());
			}else{
				ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_FIND_PWD_PHONE_KEY_10009);
				cc.put("mobile", phoneNum);
				cc.submit(getActivity());
			}	
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The community picker leaves communityID in objMap; finding it on resume triggers the
		// final registration request.
		if(MyUser.getInstance().objMap.containsKey("communityID")){
			communityID = (Integer) MyUser.getInstance().getObjectAndClean("communityID");
			registe();
		}
	}


	private void clickNextStep() {
		if(nextStepEnabled){
			if(currentStep == INPUT_PHONE_NUM){
				// phoneNum is fixed here and reused for the key request, the verification and the
				// final command.
				phoneNum = phoneNumEt.getText().toString();
				if(Utilities.isMobile(phoneNum)){
					showKeyDialog();
				}else{
					Toast.makeText(getActivity(), R.string.please_input_right_phone_num, Toast.LENGTH_SHORT).show();
				}
			}else if(currentStep == INPUT_PWD){
				if(isRegist){
					// The flag marks the picker as opened from registration; registe runs later
					// from onResume with the chosen community.
					MyUser.getInstance().put("isFromRegistToSelectCommunity", true);
					getActivity().startActivity(new Intent(getActivity(), SelectCommunityActivity.class));
				}else{
					registe();
				}
			}else if(currentStep == INPUT_COMMUNITY){
				MyUser.getInstance().put("isFromRegistToSelectCommunity", true);
				getActivity().startActivity(new Intent(getActivity(), SelectCommunityActivity.class));
			}else if(currentStep == INPUT_KEY){
				// Submitting does not advance the step; handleCommand moves to INPUT_PWD on a
				// successful 10018 reply.
				key = keyEt.getText().toString();
				ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_VERIFY_PHONE_KEY_10018);
				cc.put("verify", key);
				cc.put("mobile", phoneNum);
				cc.submit(getActivity());
			}
		}
	}


	private void registe() {
		String pwd = pwdEt.getText().toString();
		// If the password fails checkPwd, a toast shows and nothing is sent, so the user stays on
		// the password step.
		if(Utilities.checkPwd(pwd)){
			// The push registration id is refreshed before it is sent as device_token.
			MyUser.getInstance().setUmengRegistrationId(UmengRegistrar.getRegistrationId(getActivity()));
			if(isRegist){
				ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Regist_30010001);
				cc.put("mobile", phoneNum);
				cc.put("verify", key);
				cc.put("password", pwd);
				cc.put("device_token", MyUser.getInstance().getUmengRegistrationId());
				cc.put("community_id", communityID);
				cc.submit(getActivity());
			}else{
				ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_FIND_PWD_CHANGE_PWD_10010);
				cc.put("mobile", phoneNum);
				cc.put("verify", key);
				cc.put("password", pwd);
				cc.put("device_token", MyUser.getInstance().getUmengRegistrationId());
				cc.submit(getActivity());
			}
		}else{
			Toast.makeText(getActivity(), R.string.pwd_error_tip, Toast.LENGTH_SHORT).show();
		}
	}

	private void checkNextStepEnabled() {
		// Only the current step's field counts, and text that is only whitespace counts as empty.
		// The phone step also needs the agreement box checked.
		nextStepEnabled = false;
		if(currentStep == INPUT_PHONE_NUM){
			if(!phoneNumEt.getText().toString().trim().equals("") && isAgreeUserProtocol){
				nextStepEnabled = true;
			}
		}else if(currentStep == INPUT_KEY){
			if(!keyEt.getText().toString().trim().equals("")){
				nextStepEnabled = true;
			}
		}else if(currentStep == INPUT_PWD){
			if(!pwdEt.getText().toString().trim().equals("")){
				nextStepEnabled = true;
			}
		}
		changeButtonEnabled(nextStepLayout, nextStepEnabled);
	}
	
	/**
	 * Red marks enabled and gray marks disabled; clicks are still delivered either way.
	 */
	private void changeButtonEnabled(LinearLayout layout, boolean enabled){
		if(enabled){
			layout.setBackgroundResource(R.drawable.rectangle_fill_red);
		}else{
			layout.setBackgroundResource(R.drawable.rectangle_fill_gray_240);
		}
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}


	@Override
	public void afterTextChanged(Editable s) {
		// One watcher serves all three EditTexts, so an edit in any of them re-checks the current
		// step.
		checkNextStepEnabled();
	}
	

	/**
	 * end_time becomes the countdown in seconds. The dialog closes on success and on failure;
	 * after a failure the user stays on the phone step and the next tap opens a new dialog.
	 */
	private void handlePhoneKeySuccess(boolean isSuccess, int end_time){
		if(isSuccess){
			leftTime = end_time;
			currentStep = INPUT_KEY;
			showNextUI();
		}
		if(confirmDialog != null){
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}
	
	@Override
	public boolean handleCommand(ServerCommand sc) {
		boolean handled = true;
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_Regist_10001:
		case ProtocolCMD.CMD_Regist_30010001:
			// Both registration command IDs share this reply format.
			Json_10001_Regist_Login rdata = new Json_10001_Regist_Login(sc.getJsonStr());
			if(rdata.isStateSuccess()){
				MyUser.getInstance().setUid(rdata.user_id);
				MyUser.getInstance().setToken(rdata.token);
				MyUser.getInstance().onLoginSuccess(getActivity());
				getActivity().finish();
			}
			// the base class also gets to handle the login/regist reply
			handled = super.handleCommand(sc);
			break;
		case ProtocolCMD.CMD_REGIST_PHONE_KEY_10011:
			Json_10011_Regist_Phone_Key data = new Json_10011_Regist_Phone_Key(sc.getJsonStr());
			handlePhoneKeySuccess(data.isStateSuccess(), data.end_time);
			break;
		case ProtocolCMD.CMD_VERIFY_PHONE_KEY_10018:
			// Only the reply's success state is read; it carries no payload used here.
			if(sc.isStateSuccess()){
				currentStep = INPUT_PWD;
				showNextUI();
			}
			break;
		case ProtocolCMD.CMD_FIND_PWD_PHONE_KEY_10009:
			Json_10009_Find_Pwd_Phone_Key fkdata = new Json_10009_Find_Pwd_Phone_Key(sc.getJsonStr());
			handlePhoneKeySuccess(fkdata.isStateSuccess(), fkdata.end_time);
			break;
		case ProtocolCMD.CMD_FIND_PWD_CHANGE_PWD_10010:
			Json_10010_Find_Pwd fdata = new Json_10010_Find_Pwd(sc.getJsonStr());
			if(fdata.isStateSuccess()){
				MyUser.getInstance().setUid(fdata.user_id);
				MyUser.getInstance().setToken(fdata.token);
				MyUser.getInstance().onLoginSuccess(getActivity());
				// Password reset also records the phone number in MyUser and saves it before
				// closing.
				MyUser.getInstance().setPhoneNum(phoneNum);
				MyUser.getInstance().savePhoneNum(getActivity());
				getActivity().finish();
			}
			break;
		default:
			// Unrecognized commands fall through to the base fragment.
			handled = super.handleCommand(sc);
			break;
		}
		return handled;
	}

}
