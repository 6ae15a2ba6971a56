/*
 * Replacement for the old Aliyun OSS client's OSSResponseInfo
 * (com.alibaba.sdk.android.oss.model.OSSResponseInfo): the error answer of a refused request.
 */
package com.alibaba.sdk.android.oss.model;

/**
 * Holds the error fields of a refused request and renders them as an XML Error document.
 */
public class OSSResponseInfo {
	private int statusCode;
	private String code;
	private String message;
	private String requestId;
	private String hostId;

	public OSSResponseInfo(int statusCode, String code, String message, String requestId,
			String hostId) {
		this.statusCode = statusCode;
		this.code = code;
		this.message = message;
		this.requestId = requestId;
		this.hostId = hostId;
	}

	public int getStatusCode() {
		return statusCode;
	}

	// 错误信息的XML文本
	public String getResponseInfoDom() {
		return "<Error><Code>" + code + "</Code><Message>" + message + "</Message><RequestId>"
				+ requestId + "</RequestId><HostId>" + hostId + "</HostId></Error>";
	}

	public String getCode() {
		return code;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getHostId() {
		return hostId;
	}

	public String getMessage() {
		return message;
	}
}
