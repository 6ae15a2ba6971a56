/*
 * Replacement for the old Aliyun OSS client's OSSServiceProvider
 * (com.alibaba.sdk.android.oss.OSSServiceProvider): hands out the one local OSSService.
 */
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
	private static OSSService service;

	public static synchronized OSSService getService() {
		if (service == null) {
			service = new OSSService();
		}
		return service;
	}
}
