/*
 * Server host and port, read once from system properties, each with a built-in default.
 */
package com.alravia.config;

/**
 * 服务器地址设置: 系统属性 server.host / server.port, 没有时是正式服务器
 */
public interface Config {

	String SERVER_HOST = System.getProperty("server.host", "203.0.113.3");

	int SERVER_PORT = Integer.getInteger("server.port", 9000);
}
