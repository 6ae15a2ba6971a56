/*
 * Collects a phone number and password and sends them, together with the push registration id, as
 * login command CMD_Login_10002. On a success reply it stores the returned session and profile
 * data in the MyUser singleton, then closes the host activity. The account text is kept in a field
 * between login() and handleCommand, so the reply handler saves the number that was actually
 * submitted. The register, fast-login and find-password links all open ActivityRegist, and the
 * "isRegist" entry in MyUser's object map tells it which flow to run.
 */
package com.alravia.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alravia.data.MyUser;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.Json_10002_Login;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.Utilities;
import com.umeng.message.UmengRegistrar;

import org.hpin.ics.lehuijia.R;

@SuppressLint("NewApi")
public class LoginFragement extends BaseFragment implements View.OnClickListener {
	private View mView;
	private EditText accountEt;
	private EditText pwdEt;
	private String account;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registCommandHander();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.login_layout, container, false);
		initUI();
		return mView;
	}

	private void initUI() {
		if (mView != null) {
			TextView cancel = (TextView) mView.findViewById(R.id.login_cancel);
			View login = mView.findViewById(R.id.login_login_layout);
			TextView register = (TextView) mView.findViewById(R.id.login_regist);
			TextView quickregister = (TextView) mView.findViewById(R.id.login_fast_login);
			TextView findPwd = (TextView) mView.findViewById(R.id.login_find_pwd);

			cancel.setOnClickListener(this);
			login.setOnClickListener(this);
			register.setOnClickListener(this);
			quickregister.setOnClickListener(this);
			findPwd.setOnClickListener(this);

			accountEt = (EditText) mView.findViewById(R.id.login_account_edit_text);
			pwdEt = (EditText) mView.findViewById(R.id.login_pwd_edit_text);
			
			// Fills the account field with the locally stored phone number and puts the cursor
			// after its last character. This local variable shadows the account field, so
			// prefilling the text box does not set that field.
			String account = MyUser.getInstance().getLocalPhoneNum(getActivity());
			accountEt.setText(account);
			accountEt.setSelection(account.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_cancel:
			getActivity().finish();
			break;
		case R.id.login_regist:
			registe();
			break;
		case R.id.login_login_layout:
			login();
			break;
		case R.id.login_fast_login:
			registe();
			break;
		case R.id.login_find_pwd:
			findPwd();
			break;
		default:
			break;
		}
	}

	private void login() {
		account = accountEt.getText().toString();
		String pwd = pwdEt.getText().toString();
		// Only the account is checked for emptiness here. The password must pass
		// Utilities.checkPwd, otherwise the password error toast is shown.
		if (Utilities.isEmpty(account)) {
			Toast.makeText(getActivity(), R.string.please_input_right_phone_num, Toast.LENGTH_SHORT).show();
		} else if (Utilities.checkPwd(pwd)) {
			// 登录
			MyUser.getInstance().setUmengRegistrationId(UmengRegistrar.getRegistrationId(getActivity()));
			// The registration id is refreshed from Umeng just before this, so device_token
			// carries the current value.
			ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_Login_10002);
			cc.put("mobile", account);
			cc.put("password", pwd);
			cc.put("device_token", MyUser.getInstance().getUmengRegistrationId());
			cc.submit(getActivity());

		} else {
			Toast.makeText(getActivity(), R.string.pwd_error_tip, Toast.LENGTH_SHORT).show();
		}
	}

	private void registe() {
		// Both the register and fast-login links take this path with "isRegist" set to true, while
		// findPwd sets it to false.
		MyUser.getInstance().objMap.put("isRegist", true);
		getActivity().startActivity(new Intent(getActivity(), ActivityRegist.class));
	}

	private void findPwd() {
		MyUser.getInstance().objMap.put("isRegist", false);
		getActivity().startActivity(new Intent(getActivity(), ActivityRegist.class));
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		boolean handled = true;

		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_Login_10002:
			Json_10002_Login data = new Json_10002_Login(sc.getJsonStr());
			// On a failed reply nothing is shown and the screen stays open. On success,
			// onLoginSuccess runs after the uid and token are set but before the community and
			// profile fields are filled in.
			if (data.isStateSuccess()) {
				// local save
				MyUser.getInstance().setPhoneNum(account);
				MyUser.getInstance().savePhoneNum(getActivity());
				MyUser.getInstance().setUid(data.user_id);
				MyUser.getInstance().setToken(data.token);
				MyUser.getInstance().onLoginSuccess(getActivity());
				
				MyUser.getInstance().setCommunityID(data.community_id);
				MyUser.getInstance().setCommunityName(data.community_name);
				MyUser.getInstance().setHeadIconPath(data.icon);
				MyUser.getInstance().setNikeName(data.nick_name);
				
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
