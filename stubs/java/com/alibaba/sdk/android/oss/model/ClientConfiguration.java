/*
 * Replacement for the old Aliyun OSS client's ClientConfiguration
 * (com.alibaba.sdk.android.oss.model.ClientConfiguration). The local store opens no connections,
 * so the settings are accepted and not used.
 */
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {

	public void setConnectTimeout(int ms) {
	}

	public void setSocketTimeout(int ms) {
	}

	public void setMaxConnections(int max) {
	}
}
