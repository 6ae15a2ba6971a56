/*
 * Replacement for the old Aliyun OSS client's OSSBucket
 * (com.alibaba.sdk.android.oss.storage.OSSBucket): a bucket known by its name.
 */
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {
	private String bucketName;

	public OSSBucket(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}
}
