/*
 * Replacement for the old Aliyun OSS client's OSSException
 * (com.alibaba.sdk.android.oss.model.OSSException): a local failure (with its cause) or a request
 * the store refused (with its response info).
 */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
	private static final long serialVersionUID = 1L;

	public enum ExceptionType {
		LOCAL_EXCEPTION, OSS_EXCEPTION
	}

	private ExceptionType exceptionType;
	private String objectKey;
	private Exception exception;
	private OSSResponseInfo ossRespInfo;

	public OSSException(String objectKey, Exception exception) {
		super(exception.toString(), exception);
		this.exceptionType = ExceptionType.LOCAL_EXCEPTION;
		this.objectKey = objectKey;
		this.exception = exception;
	}

	public OSSException(String objectKey, OSSResponseInfo ossRespInfo) {
		super(ossRespInfo.getCode() + ": " + ossRespInfo.getMessage());
		this.exceptionType = ExceptionType.OSS_EXCEPTION;
		this.objectKey = objectKey;
		this.ossRespInfo = ossRespInfo;
	}

	public ExceptionType getExceptionType() {
		return exceptionType;
	}

	public String getObjectKey() {
		return objectKey;
	}

	public Exception getException() {
		return exception;
	}

	public OSSResponseInfo getOssRespInfo() {
		return ossRespInfo;
	}
}
