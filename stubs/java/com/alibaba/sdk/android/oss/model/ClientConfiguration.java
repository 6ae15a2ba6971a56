/*
 * Replacement for the old Aliyun OSS client's ClientConfiguration
 * (com.alibaba.sdk.android.oss.model.ClientConfiguration). The local store opens no connections,
 * so the settings are only kept.
 */
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {
	private int connectTimeout = 30 * 1000;
	private int socketTimeout = 30 * 1000;
	private int maxConnections = 10;

	public void setConnectTimeout(int ms) {
		connectTimeout = ms;
	}

	public void setSocketTimeout(int ms) {
		socketTimeout = ms;
	}

	public void setMaxConnections(int max) {
		maxConnections = max;
	}
}
