/*
 * Replacement for the old Aliyun OSS client's OSSService (com.alibaba.sdk.android.oss.OSSService).
 * Keeps the host and the token generator the objects use (the context, ACL and connection settings
 * are accepted and not used) and makes the bucket and object handles. Objects live under a local
 * folder: the system property oss.dir, by default <java.io.tmpdir>/oss, one subfolder per bucket.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

import java.io.File;

public class OSSService {
	private String globalDefaultHostId = "";
	private TokenGenerator globalDefaultTokenGenerator;

	OSSService() {
	}

	public void setApplicationContext(Context ctx) {
	}

	public void setGlobalDefaultACL(AccessControlList acl) {
	}

	public void setGlobalDefaultHostId(String hostId) {
		globalDefaultHostId = hostId;
	}

	public String getGlobalDefaultHostId() {
		return globalDefaultHostId;
	}

	public void setClientConfiguration(ClientConfiguration conf) {
	}

	public void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
		globalDefaultTokenGenerator = generator;
	}

	public TokenGenerator getGlobalDefaultTokenGenerator() {
		return globalDefaultTokenGenerator;
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName);
	}

	public OSSData getOssData(OSSBucket bucket, String objectKey) {
		return new OSSData(bucket, objectKey);
	}

	// 本地存储目录
	public File getStorageDir() {
		String dir = System.getProperty("oss.dir");
		// An empty oss.dir counts as unset; the real OSS client keeps no local folder and uploads
		// over the network.
		if (dir == null || dir.length() == 0) {
			dir = new File(System.getProperty("java.io.tmpdir"), "oss").getPath();
		}
		return new File(dir);
	}
}
