/*
 * Replacement for the old Aliyun OSS client's TokenGenerator
 * (com.alibaba.sdk.android.oss.model.TokenGenerator): signs one request. The client asks it once
 * per put or delete, on the request's own thread, and sends the answer as the Authorization.
 */
package com.alibaba.sdk.android.oss.model;

public interface TokenGenerator {
	public String generateToken(String httpMethod, String md5, String type, String date,
			String ossHeaders, String resource);
}
