/*
 * Stand-in for UMeng analytics' AnalyticsConfig (com.umeng.analytics). Nothing is logged, so there
 * is nothing to encrypt.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
	}
}
