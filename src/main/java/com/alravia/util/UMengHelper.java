/*
 * Records analytics events through UMeng's MobclickAgent. The constants are event IDs that callers
 * pass as clickID. The three clickEvent overloads differ only in the extra attribute they attach.
 */
package com.alravia.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * UMeng统计帮助类
 * 
 * 
 */
public class UMengHelper {

	/***************UMeng统计事件名称**************/

	public static final String SYEvent = "UM_SY";
	/**
	 * The constant's string value, not its Java name, is what gets recorded as the event ID.
	 */
	public static final String SYADEvent = "UM_SYAD";
	public static final String ZGEvent = "UM_ZG";
	public static final String GWEvent = "UM_GW";
	public static final String QzEvent = "UM_QZ";
	public static final String MyEvent = "UM_ME";

	public static final String SYActEvent = "UM_SYACT";
	public static final String SYCCLEvent = "UM_SYCCL";
	public static final String SYOPTEvent = "UM_SYOPT";
	public static final String SYLSTEvent = "UM_SYLST";
	public static final String SYMEnuEvent = "UM_SYMENU";
	public static final String SYaddcartEvent = "UM_SYaddcart";

	public static final String ZGFLTEvent = "UM_ZGFLT";
	public static final String ZGLSTEvent = "UM_ZGLST";
	public static final String ZGSCHEvent = "UM_ZGSCH";
	public static final String ZGaddcart = "UM_ZGaddcart";

	public static final String SPShareEvent = "UM_SPSHARE";
	public static final String SPaddcartEvent = "UM_SPaddcart";

	public static final String GWJSEvent = "UM_GWJS";
	public static final String GWPAYEvent = "UM_GWPAY";
	public static final String GWORDEvent = "UM_GWORD";

	public static final String SYAct2Event = "UM_SYACT2";
	public static final String QzShareEvent = "UM_QZSHARE";
	public static final String QzTopicEvent = "UM_QZTOPIC";
	public static final String QzADEvent = "UM_QZAD";

	/**
	 * 统计一个事件
	 * 
	 * @param ctx
	 */
	public static void clickEvent(Context ctx, String clickID) {
		MobclickAgent.onEvent(ctx, clickID);
	}

	/**
	 *  统计事件，用index表示页面
	 * 
	 * @param ctx
	 * @param index
	 */
	public static void clickEvent(Context ctx, String clickID, int index) {
		// A new map per call carries one attribute, index, as text; e.g. index 3 yields {index=3},
		// so pages are told apart by that value under one event ID.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("index", index + "");
		MobclickAgent.onEvent(ctx, clickID, map);
	}

	/**
	 *  统计事件，用TAB名称区分
	 * 
	 * @param ctx
	 * @param name
	 */
	public static void clickEvent(Context ctx, String clickID, String name) {
		// Works like the index overload but keys the attribute TAB; a null name is stored as a
		// null value, since HashMap accepts it.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("TAB", name);
		MobclickAgent.onEvent(ctx, clickID, map);
	}

}
