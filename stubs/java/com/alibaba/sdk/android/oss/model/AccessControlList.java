/*
 * Replacement for the old Aliyun OSS client's AccessControlList
 * (com.alibaba.sdk.android.oss.model.AccessControlList).
 */
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
	/**
	 * Only PRIVATE exists here; the OSS client's enum also has PUBLIC_READ and PUBLIC_READ_WRITE.
	 */
	PRIVATE
}
