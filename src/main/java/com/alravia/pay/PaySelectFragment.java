/*
 * Lets the user pick WeChat, Alipay or Kuaiqian to pay an order. A click sends the command held in
 * payCMD with the chosen method. On a successful reply, handleCommand parses the payment
 * parameters and starts the matching flow. Order number, amount and command id arrive through
 * MyUser's shared map, and each pay method writes the number and amount back there for the result
 * screen. onResume and the Alipay handler both call toPayOverActivity, which opens the result
 * screen once a result flag and order number are stored.
 */
package com.alravia.pay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravia.data.MyUser;
import com.alravia.home.MainTabActivity;
import com.alravia.net.ClientCommand;
import com.alravia.net.ServerCommand;
import com.alravia.net.protocol.Json_40007_Pay_Order;
import com.alravia.ui.BaseFragment;
import com.alravia.util.UMengHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.apache.http.NameValuePair;
import org.hpin.ics.lehuijia.R;

public class PaySelectFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Replies are matched against this id; it stays 0 unless an orderPayCMD value was stored.
	 */
	public int payCMD;
	private Json_40007_Pay_Order pay_Order;
	private String orderID;
	public String orderMoney;
	/**
	 * Set when a request is sent and read when its reply arrives, so it decides which payment flow
	 * handleCommand starts.
	 */
	private int curPayType;

	public static final int PAY_WEI_XIN = 1;
	public static final int PAY_ZHI_FU_BAO = 2;
	public static final int PAY_KUAI_QIAN = 3;

	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

	private PayAlipay alipay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.pay_select_layout, null);
		registCommandHander();
		initGoBack();
		initView();
		return myView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A payment result stored while this fragment was in the background is picked up on
		// return.
		toPayOverActivity();
	}

	public void toPayOverActivity() {
		if (MyUser.getInstance().objMap.containsKey("isPaySuccess")) {
			String num = (String) MyUser.getInstance().objMap.get("orderNum");
			// A result flag without an order number is ignored, leaving the user on this screen.
			if (num == null || num.length() <= 0) {
				return;
			}
			// The intent uses the static MainTabActivity.instance as its context, so that field
			// must be set; this screen's activity is then finished.
			Intent intent = new Intent(MainTabActivity.instance, PayOverActivity.class);
			MainTabActivity.instance.startActivity(intent);
			getActivity().finish();
		}
	}

	@Override
	public boolean handleCommand(ServerCommand sc) {
		if (payCMD == sc.getCommandID()) {
			if (sc.isStateSuccess()) {
				// Only successful replies start a payment. Failed replies for this command are
				// still consumed and return true.
				pay_Order = new Json_40007_Pay_Order(sc.getJsonStr());

				if (curPayType == PAY_WEI_XIN)
					payWeiXin();
				else if (curPayType == PAY_KUAI_QIAN)
					payKuaiQian();
				else if (curPayType == PAY_ZHI_FU_BAO)
					payAlipay();

			}
		} else {
			return super.handleCommand(sc);
		}
		return true;
	}

	private void initView() {
		orderID = (String) MyUser.getInstance().getObjectAndClean("orderNum");
		orderMoney = (String) MyUser.getInstance().getObjectAndClean("orderMoney");
		// payCMD is read only when the key exists; otherwise it keeps its current value.
		if (MyUser.getInstance().objMap.containsKey("orderPayCMD")) {
			payCMD = (Integer) MyUser.getInstance().getObjectAndClean("orderPayCMD");
		}

		View weixin = myView.findViewById(R.id.pay_weixin_layout);
		weixin.setOnClickListener(this);

		View zhiFuBao = myView.findViewById(R.id.pay_zhi_fu_bao_layout);
		zhiFuBao.setOnClickListener(this);

		View kuaiQian = myView.findViewById(R.id.pay_kuai_qian_layout);
		kuaiQian.setOnClickListener(this);

		TextView payPriceText = (TextView) myView.findViewById(R.id.pay_price);
		// Appending "" turns a null amount into the text "null".
		payPriceText.setText(orderMoney + "");
	}

	public void sendReqPayOrder(int pay) {
		UMengHelper.clickEvent(getActivity(), "UM_GWPAY");
		ClientCommand cc = new ClientCommand(payCMD);
		cc.put("user_id", MyUser.getInstance().getUid());
		cc.put("bill_id", orderID);
		cc.put("pay", pay);// 1-微信支付 2-支付宝支付 3-快钱支付
		cc.submit(getActivity());

		// handleCommand picks the payment flow from this value when the reply is handled.
		curPayType = pay;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_weixin_layout:
			sendReqPayOrder(PAY_WEI_XIN);
			break;
		case R.id.pay_zhi_fu_bao_layout:
			sendReqPayOrder(PAY_ZHI_FU_BAO);
			break;
		case R.id.pay_kuai_qian_layout:
			sendReqPayOrder(PAY_KUAI_QIAN);
			break;
		default:
			break;
		}
	}

	private void payWeiXin() {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), null);
		msgApi.registerApp(WEIXIN_APP_ID);

		PayReq req = new PayReq();
		req.appId = WEIXIN_APP_ID;
		req.partnerId = pay_Order.partnerId;
		req.prepayId = pay_Order.prepayId;
		// Fixed package value that the WeChat pay request uses for app payments.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = pay_Order.nonceStr;
		req.timeStamp = pay_Order.timeStamp;
		req.sign = pay_Order.sign;

		msgApi.sendReq(req);

		// Stored after the request is sent so the result screen can show the order number and
		// amount.
		MyUser.getInstance().objMap.put("orderNum", orderID);
		MyUser.getInstance().objMap.put("orderMoney", orderMoney);
	}

	private void payKuaiQian() {
		MyUser.getInstance().objMap.put("orderNum", orderID);
		MyUser.getInstance().objMap.put("orderMoney", orderMoney);

		// The Kuaiqian page address arrives Base64-encoded. It is decoded and stored under
		// kuaiQianUrl before the Kuaiqian activity starts.
		String url = new String(Base64.decode(pay_Order.page, Base64.DEFAULT));
		MyUser.getInstance().put("kuaiQianUrl", url);

		getActivity().startActivity(new Intent(getActivity(), PayKuaiQianAcitivity.class));
	}

	private void payAlipay() {
		MyUser.getInstance().objMap.put("orderNum", orderID);
		MyUser.getInstance().objMap.put("orderMoney", orderMoney);
		// The host activity must be a PaySelectActivity, because PayAlipay's handler casts its
		// context to one.
		alipay = new PayAlipay(getActivity(), pay_Order);
		alipay.pay();
	}

	/**
	 * Joins the params as name=value pairs separated by '&', in list order; for example, [a=1,
	 * b=2] gives "a=1&b=2". The joined string is hashed with Util.sha1, and the digest is logged
	 * and returned. The list must hold at least one pair, because the last pair is appended after
	 * the loop without a check.
	 */
	private String genSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		int i = 0;
		for (; i < params.size() - 1; i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append(params.get(i).getName());
		sb.append('=');
		sb.append(params.get(i).getValue());

		String appendKey = sb.toString();

		String sha1 = Util.sha1(appendKey);
		Log.d("", "genSign, sha1 = " + sha1);
		return sha1;
	}

}
