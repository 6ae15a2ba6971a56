/*
 * Lets the user bind a privilege code, or view an existing binding. initUI picks the screen from
 * the cached VIP status. Status 1 shows the bound layout with blank text and fetches details with
 * 13002; any other status shows the code input. Confirm sends 13001 with the typed code. A success
 * reply to either command sets the cached status to 1 and fills the bound layout from the parsed
 * code and description.
 */
package com.alravia.my;

import android.annotation.SuppressLint;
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
import com.alravia.net.protocol.Json_13001_13002_Vip_Data;
import com.alravia.net.protocol.ProtocolCMD;
import com.alravia.ui.BaseFragment;
import com.alravia.util.Utilities;

import org.hpin.ics.lehuijia.R;

/**
 * 我的特权
 */
@SuppressLint("NewApi")
public class MyPrivilegeFragement extends BaseFragment implements
		View.OnClickListener {
	
	/**
	 * Assigned in initUI; the clear and confirm clicks depend on it being set.
	 */
	private EditText codeEt;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registCommandHander();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.my_privilege_layout, container, false);
		initUI();
		return myView;
	}

	private void initUI() {
		if (myView != null) {

			myView.findViewById(R.id.id_go_back).setOnClickListener(this);
			myView.findViewById(R.id.my_privilege_ok_tv).setOnClickListener(this);
			myView.findViewById(R.id.my_privilege_clear).setOnClickListener(this);
			
			codeEt = (EditText)myView.findViewById(R.id.my_privilege_input_et);
			
			// 1: 已绑定特权
			if (MyUser.getInstance().getVipStatus() == 1) {
				// Blank placeholders stay on screen until the 13002 reply supplies the real code
				// and description.
				initBind("", "");
				requestBindInfo();
			} else {
				initUnbind();
			}
		}
	}
	
	private void requestBindInfo() {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_VIP_INFO_13002);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.submit(getActivity());
	}
	
	private void requestBind(String code) {
		ClientCommand cc = new ClientCommand(ProtocolCMD.CMD_BIND_VIP_13001);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("vip_code", code);
		cc.submit(getActivity());
	}
	
	/**
	 * Hides the bound code and layout and shows the input, clear and confirm controls with a
	 * prompt.
	 */
	private void initUnbind() {
		myView.findViewById(R.id.my_privilege_code).setVisibility(View.GONE);
		myView.findViewById(R.id.my_privilege_bind_layout).setVisibility(View.GONE);
		codeEt.setVisibility(View.VISIBLE);
		myView.findViewById(R.id.my_privilege_clear).setVisibility(View.VISIBLE);
		myView.findViewById(R.id.my_privilege_ok_layout).setVisibility(View.VISIBLE);
		((TextView)myView.findViewById(R.id.my_privilege_tip)).setText("输入您的特权码，点击确认按钮");
	}
	
	/**
	 * Reverses initUnbind and also makes the code text visible, which initUnbind hides.
	 */
	private void initBind(String code, String des) {
		myView.findViewById(R.id.my_privilege_bind_layout).setVisibility(View.VISIBLE);
		codeEt.setVisibility(View.GONE);
		myView.findViewById(R.id.my_privilege_clear).setVisibility(View.GONE);
		myView.findViewById(R.id.my_privilege_ok_layout).setVisibility(View.GONE);
		((TextView)myView.findViewById(R.id.my_privilege_tip)).setText("您已绑定特权");
		
		TextView codeTv = (TextView)myView.findViewById(R.id.my_privilege_code);
		codeTv.setVisibility(View.VISIBLE);
		codeTv.setText(code);
		TextView desTv = (TextView)myView.findViewById(R.id.my_privilege_des_tv);
		desTv.setText(des);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_go_back:
			getActivity().finish();
			break;
		case R.id.my_privilege_clear:
			codeEt.setText("");
			break;
		case R.id.my_privilege_ok_tv:
			// An empty code produces a toast and sends no request.
			String code = codeEt.getText().toString();
			if (!Utilities.isEmpty(code)) {
				requestBind(code);
			} else {
				Toast.makeText(getActivity(), "请输入兑换码", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Both commands share one reply structure, so a single branch serves binding and info lookup.
	 * On failure the screen stays unchanged and true is returned without calling BaseFragment.
	 */
	public boolean handleCommand(ServerCommand sc) {
		boolean ret = true;
		switch (sc.getCommandID()) {
		case ProtocolCMD.CMD_BIND_VIP_13001:
		case ProtocolCMD.CMD_VIP_INFO_13002:
			if (sc.isStateSuccess()) {
				// Updating the cached status makes the next creation of this fragment open
				// directly in the bound state.
				MyUser.getInstance().setVipStatus(1);
				Json_13001_13002_Vip_Data data = new Json_13001_13002_Vip_Data(sc.getJsonStr());
				initBind(data.vip_code, data.vip_des);
			}
			break;
		default:
			ret = super.handleCommand(sc);
		}
		return ret;
	}

	
}
