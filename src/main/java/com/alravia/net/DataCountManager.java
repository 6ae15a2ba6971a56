/*
 * Keeps process-wide byte counters for network traffic, overall and per command id, plus the time
 * the connection session started. addTotalUpData and addTotalDownData each find or create the
 * command's DataStruct, add to it, to the direction total and to the grand total, so totalData
 * equals upData plus downData unless addTotalData is called on its own. The singleton is created
 * lazily without locking; clear drops it so the next getInstance starts from zero.
 */
package com.alravia.net;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public class DataCountManager {

	private static final String FLAG = "dataCount";

	private static DataCountManager instance;

	/**
	 * 总的上下传数据包流量
	 */
	private int totalData;
	/**
	 * 总上行数据包流量
	 */
	private int upData;
	/**
	 * 总下行数据包流量
	 */
	private int downData;

	/**
	 * 各个协议的总的上下传数据流量封装类
	 */
	private Vector<DataStruct> cmds;

	private DataCountManager() {
		cmds = new Vector<DataStruct>();
	}

	public static DataCountManager getInstance() {
		if (instance == null) {
			instance = new DataCountManager();
		}
		return instance;
	}

	// 记录游戏开始时间
	private long gameStartTime;
	private int startLocalHour = 0;

	/**
	 * startMils is taken as an epoch time; MainHandler.start passes the current time.
	 */
	public void setGameStartTime(long startMils) {
		gameStartTime = startMils;
		Calendar calendar = GregorianCalendar.getInstance();
		Date startD = new Date(new Date().getTime() - startMils);
		calendar.setTime(startD);
		startLocalHour = calendar.get(Calendar.HOUR);
	}

	public long getGameUseTime() {
		return System.currentTimeMillis() - gameStartTime;
	}

	// 返回类似 00：09：30
	public String getCurrentGameTimeStr() {
		// Elapsed time is read as an epoch instant; minutes and seconds come from its calendar
		// fields. Example: 9,030,000 ms gives 9030000 / 3600000 = 2 hours, 30 minutes, 30 seconds,
		// so "02:30:30".
		Date start = new Date(gameStartTime);
		Date end = new Date();
		Calendar calendar = GregorianCalendar.getInstance();
		Date gameuseTime = new Date(end.getTime() - start.getTime());
		calendar.setTime(gameuseTime);
		// Hours straight from the elapsed milliseconds, as the calendar's hour field wraps.
		int distanceHH = (int) (gameuseTime.getTime() / 3600000);
		int distanceMM = calendar.get(Calendar.MINUTE);
		int distanceSS = calendar.get(Calendar.SECOND);

		String hh;
		// Pads to two digits, e.g. 7 becomes "07"; 100 or more hours keep all digits.
		if (distanceHH >= 10) {
			hh = String.valueOf(distanceHH);
		} else {
			hh = "0" + distanceHH;
		}

		String mm;
		if (distanceMM >= 10) {
			mm = String.valueOf(distanceMM);
		} else {
			mm = "0" + distanceMM;
		}

		String ss;
		if (distanceSS >= 10) {
			ss = String.valueOf(distanceSS);
		} else {
			ss = "0" + distanceSS;
		}

		return hh + ":" + mm + ":" + ss;
	}

	/**
	 * 增加总的上传数据流量
	 * 
	 * @param cmd
	 * @param upCount
	 */
	public void addTotalUpData(int cmd, int upCount) {
		// Per-command, direction and grand totals are all raised by the same count.
		DataStruct dataStruct = getDataStruct(cmd);
		dataStruct.addUpDataCount(upCount);
		this.upData += upCount;
		addTotalData(upCount);
	}

	/**
	 * 增加总的下载数据流量
	 * 
	 * @param cmd
	 * @param downCount
	 */
	public void addTotalDownData(int cmd, int downCount) {
		DataStruct dataStruct = getDataStruct(cmd);
		dataStruct.addDownCount(downCount);
		this.downData += downCount;
		addTotalData(downCount);
	}

	public void addTotalData(int data) {
		this.totalData += data;
	}

	public int getTotalUpDataCount() {
		return upData;
	}

	public int getTotalDownDataCount() {
		return downData;
	}

	public int getTotalData() {
		return totalData;
	}

	/**
	 * Linear search; on a miss a zeroed entry is appended, so the first traffic for a command
	 * creates its row and printLog lists commands in first-seen order.
	 */
	private DataStruct getDataStruct(int cmd) {
		DataStruct dataStruct = null;
		for (int i = 0; i < cmds.size(); i++) {
			DataStruct item = cmds.elementAt(i);
			if (item.getCmd() == cmd) {
				dataStruct = item;
				break;
			}
		}

		if (dataStruct == null) {
			dataStruct = new DataStruct(cmd);
			cmds.addElement(dataStruct);
		}

		return dataStruct;
	}

	public void printLog() {
		Log.d(FLAG, "********************** dataCount(byte) ************************");
		Log.d(FLAG, "totalDataCount: " + getTotalData());
		Log.d(FLAG, "totalUpDataCount: " + getTotalUpDataCount());
		Log.d(FLAG, "totalDownDataCount: " + getTotalDownDataCount());

		for (int i = 0; i < cmds.size(); i++) {
			DataStruct item = cmds.elementAt(i);
			Log.d(FLAG, "cmd: " + item.getCmd() + " totalUpData: "
					+ item.getUpDataCount() + " totalDownData: "
					+ item.getDownDataCount());
		}

		Log.d(FLAG, "**********************************************************");
	}

	/**
	 * Static: the next getInstance returns a fresh manager with zero counters and a gameStartTime
	 * of 0.
	 */
	public static void clear() {
		instance = null;
	}
}
