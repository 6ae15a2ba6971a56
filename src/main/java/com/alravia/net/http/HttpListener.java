/*
 * Receives the bytes fetched for a URL; returning true stops other listeners from being offered
 * them.
 */
package com.alravia.net.http;

public interface HttpListener {

	// 处理Http获取的数据
	public boolean handleHttpData(byte[] data, String httpUrl);

}
