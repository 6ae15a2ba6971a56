/*
 * Billing stand-in for Alipay's PayTask (com.alipay.sdk.app.PayTask). No payment is made: pay()
 * answers at once with status 6001 (the user left without paying), which the app reads as not
 * paid. Only a test may call setPaidForTest(true) to get status 9000 (paid) instead; the app never
 * calls it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paidForTest = false;

	/**
	 * Activity ignored; Alipay's PayTask opens its payment screen from it.
	 */
	public PayTask(Activity activity) {
	}

	// 仅供测试
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public String pay(String orderInfo) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={未支付};result={}";
	}
}
