/*
 * Turns the event state codes 0 to 8 into a display label and a display color. Both methods switch
 * on the same constants, and any code outside that range falls to a default equal to the
 * EventUnstart case.
 */
package com.alravia.event;

import android.graphics.Color;

public class EventConstants {
	// 活动状态
	public static final int EventUnstart = 0; // 未开始
	public static final int EventSignUp = 1; // 报名中
	public static final int EventSigned = 2; // 已报名
	public static final int EventSignEnd = 3; // 报名结束
	public static final int EventWaitPay = 4; // 待付款
	public static final int EventWaitFill = 5; // 待补款
	public static final int EventRefund = 6; // 退款完成
	public static final int EventWaitRefund = 7; // 等待退款
	public static final int EventRefundEnd = 8; // 退款结束

	/**
	 * EventRefundEnd returns the same label as EventSigned, and an unknown state returns the same
	 * label as EventUnstart.
	 */
	public static String getStateDes(int state) {
		String str = "";
		switch (state) {
		case EventUnstart: {
			str = "还未开始";
		}
			break;
		case EventSignUp: {
			str = "报名中";
		}
			break;
		case EventSigned: {
			str = "已报名";
		}
			break;
		case EventSignEnd: {
			str = "活动结束";
		}
			break;
		case EventWaitPay: {
			str = "待付款";
		}
			break;
		case EventWaitFill: {
			str = "待补款";
		}
			break;
		case EventRefund: {
			str = "已经退款";
		}
			break;
		case EventWaitRefund: {
			str = "等待退款";
		}
			break;
		case EventRefundEnd: {
			str = "已报名";
		}
			break;
		default:
			str = "还未开始";
			break;
		}
		return str;
	}

	/**
	 * Each color is a hex string turned into an int by Color.parseColor. EventSigned and
	 * EventRefundEnd share a color, and an unknown state gets the same color as EventUnstart and
	 * EventSignUp.
	 */
	public static int getStateColor(int state) {
		String colorStr = "";
		switch (state) {
		case EventUnstart: {
			colorStr = "#E35062";
		}
			break;
		case EventSignUp: {
			colorStr = "#E35062";
		}
			break;
		case EventSigned: {
			colorStr = "#DDEFD0";
		}
			break;
		case EventSignEnd: {
			colorStr = "#E7E7E7";
		}
			break;
		case EventWaitPay: {
			colorStr = "#FCA35B";
		}
			break;
		case EventWaitFill: {
			colorStr = "#FCC85B";
		}
			break;
		case EventRefund: {
			colorStr = "#D0DDEF";
		}
			break;
		case EventWaitRefund: {
			colorStr = "#88D4F3";
		}
			break;
		case EventRefundEnd: {
			colorStr = "#DDEFD0";
		}
			break;
		default:
			colorStr = "#E35062";
			break;
		}
		return Color.parseColor(colorStr);
	}
}
