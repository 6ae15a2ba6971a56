/*
 * Runs an Alipay payment on a background thread and hands the SDK's result string back through a
 * Handler. The handler toasts the outcome and stores whether it succeeded under "isPaySuccess" in
 * MyUser's shared map. It then asks the hosting activity's pay-select fragment to move on and
 * finishes the activity. The activity passed in must be a PaySelectActivity, since the handler
 * casts to it.
 */
package com.alravia.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alravia.data.MyUser;
import com.alravia.net.protocol.Json_40007_Pay_Order;

public class PayAlipay {

	private Activity context;
	private Json_40007_Pay_Order order;

	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			// Any outcome other than status 9000, including a check message, records false.
			boolean isSuccess = false;
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					isSuccess = true;
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(context, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}

			// This runs after every message, so any message ends the pay screen. The flag is
			// stored first because toPayOverActivity only proceeds when "isPaySuccess" is present.
			MyUser.getInstance().objMap.put("isPaySuccess", isSuccess);
			PaySelectFragment fra = ((PaySelectActivity) context).getFrament();
			fra.toPayOverActivity();
			context.finish();
		};
	};

	/**
	 * 支付宝支付
	 * 
	 * @param activity
	 */
	public PayAlipay(Activity activity, Json_40007_Pay_Order order) {
		this.context = activity;
		this.order = order;
	}

	public void pay() {
		final Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(context);
				
				// The server sends the signed order string Base64-encoded. It is decoded with the
				// platform default charset before going to the SDK.
				String orderInfo = new String(Base64.decode(order.orderString, Base64.DEFAULT));
				
				String result = alipay.pay(orderInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// PayTask.pay blocks until the user finishes, so its result is posted to the
				// handler rather than handled on this worker thread.
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
