/*
 * Traffic counters for one command id, used by DataCountManager. Up and down byte counts each also
 * feed totalData, so totalData equals up plus down unless addTotalData is called directly.
 */
package com.alravia.net;

class DataStruct{
	/**
	 * 协议号
	 */
	private int cmd;
	/**
	 * 上行数据包流量
	 */
	private int upData;
	/**
	 * 下行数据包流量
	 */
	private int downData;
	
	/**
	 * 上下行数据包流量
	 */
	private int totalData;
	
	public DataStruct(int cmd){
		this.cmd = cmd;
	}
	
	public void addUpDataCount(int count){
		this.upData += count;
		this.addTotalData(count);
	}
	
	public void addDownCount(int count){
		this.downData += count;
		this.addTotalData(count);
	}
	
	public void addTotalData(int dataCount){
		this.totalData += dataCount;
	}

	public int getCmd() {
		return cmd;
	}


	public int getUpDataCount() {
		return upData;
	}

	public int getDownDataCount() {
		return downData;
	}


	public int getTotalData() {
		return totalData;
	}

}
