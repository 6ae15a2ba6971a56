package com.alravia.net;

public interface CommandListener{
	/**
	 * return true, if command is handled
	 * 
	 * return false, if command is not handled
	 * */
	public boolean handleCommand(ServerCommand sc);
	
	/**
	 * Delivered through MainHandler's Handler, walking listeners from the end of the list.
	 */
	public void connectionBroken();
	
	/**
	 * 连接超时
	 * */
	public void connectionTimeout();
}
