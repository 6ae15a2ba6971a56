package com.alravia.util;

import com.alravia.config.Config;
import com.alravia.net.MainHandler;
import com.alravia.net.socket.SocketConnection;

/**
 * 连接服务器
 * 
 */
public class Util implements Config{
	
	public static void connectServer() {
		// Every call builds a new connection to the configured host and port and hands it to
		// MainHandler.
		SocketConnection connection = new SocketConnection(SERVER_HOST, SERVER_PORT);
		MainHandler.getInstance().start(connection);
	}
}
