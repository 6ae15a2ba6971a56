/*
 * Provides the shared plumbing for a connection that runs on its own thread. Subclasses open and
 * shut the actual link; this class holds the data streams, the alive flag and the server address.
 * Incoming data goes through receive to the shared MainHandler, and outgoing bytes go through
 * issueWrite. close tears down in a fixed order and wakes every thread waiting on this object's
 * monitor. Two timestamps track the last received package and the last request sent, for timeout
 * and keep-alive checks.
 */
package com.alravia.net.socket;

import com.alravia.net.ClientCommand;
import com.alravia.net.MainHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class BaseConnection implements Runnable {
	public static final int C_CONNECTION_TIME_OUT = 90 * 1000; // 90S

	public static final int C_CONNECTION_TYPE_TCP = 1;
	public static final int C_CONNECTION_TYPE_HTTP = 2;

	protected DataInputStream is;
	protected DataOutputStream os;
	protected boolean isAlive;
	protected int port;

	protected String url = null;
	protected String server = null;
	protected MainHandler handler = null;

	/**
	 * Stamped only after handler.receive returns normally; zero until the first package arrives.
	 */
	protected long lastPackageTime = 0;

	public static final int KEEPALIVE_TIME_OUT = 60 * 1000; // 1分钟
	public int keepAliveTimeOut = KEEPALIVE_TIME_OUT;

	/**
	 * Starts at construction time; isNeedKeepAlive measures from it.
	 */
	private long _lastRequest = System.currentTimeMillis();
	
	protected BaseConnection(){
		
	}
	
	public abstract void open();

	public abstract void closeConnetction();

	/**
	 * A stream is nulled only after it closes without error, so a failure on the input stream
	 * leaves the output stream open and is only printed.
	 */
	protected void closeStreams() {
		try {
			if (is != null) {
				is.close();
				is = null;
			}

			if (os != null) {
				os.close();
				os = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The subclass link closes first, then the streams, then clear runs; the last notifyAll
	 * releases any thread blocked in writeWait.
	 */
	public synchronized void close() {
		closeConnetction();
		closeStreams();
		stopSendForException();
		notifyAll();
	}

	public boolean isAlive() {
		return isAlive;
	}

	public boolean send(ClientCommand cc) {
		return true;
	}

	/**
	 * A null message, or any exception from write or flush (including a null stream), returns
	 * false; only the exception case also runs stopSendForException.
	 */
	protected boolean issueWrite(byte[] msg) {

		if (msg != null) {
			try {
				os.write(msg);
				os.flush();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				stopSendForException();
			}
		}

		return false;
	}

	protected synchronized void stopSendForException() {
		clear();
		notifyAll();
	}
	
	/**
	 * A non-positive ms only yields; an interrupt during sleep is printed and swallowed.
	 */
	protected void snooze(int ms) {
		try {
			if (ms > 0)
				Thread.sleep(ms);
			Thread.yield();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	protected void receive(DataInputStream input) throws Exception {
		try {
			handler.receive(input);
			lastPackageTime = System.currentTimeMillis();
		} catch (Exception e) {
			throw e;
		}
	}

	public void clear() {
	}

	/**
	 * Returns null when MainHandler's request store is empty; the command fetched is not removed
	 * here.
	 */
	public synchronized ClientCommand getRequest() throws InterruptedException {
		return (MainHandler.getInstance().isRequestEmpty() ? null : MainHandler
				.getInstance().getClientCommand());
	}

	protected void updateLastRequestTime() {
		_lastRequest = System.currentTimeMillis();
	}

	protected boolean isNeedKeepAlive() {
		// For example, a stamp at t=0 gives true from t=60000 onward.
		return (System.currentTimeMillis() - _lastRequest >= KEEPALIVE_TIME_OUT);
	}

	protected void keepAlive() {
		if (isNeedKeepAlive()) {
			handler.send(new ClientCommand(C_CONNECTION_TYPE_TCP));
		}
	}

	/**
	 * Must be called while holding this object's monitor, as Object.wait requires; a value below 1
	 * waits with no limit.
	 */
	protected void writeWait(long waitTimeMillis) throws InterruptedException {
		if (waitTimeMillis < 1)
			wait();
		else
			wait(waitTimeMillis);
	}

	protected void writeWakeup() throws InterruptedException {
		notifyAll();
	}
}
