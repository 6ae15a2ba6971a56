package com.alravia.net.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * Runs one background worker that fetches queued URLs in FIFO order and hands each response to the
 * registered listeners.
 */
public class HttpConnection implements Runnable {

	private static final int BUFFER_SIZE = 1024;
	private static final int CONNECT_TIMEOUT = 60 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	private boolean isAlive;
	/** The current worker; an earlier one that sees another here stops. */
	private Thread worker;
	private Vector<String> urls;
	private Vector<HttpListener> httpListeners;

	public HttpConnection() {
		urls = new Vector<String>();
		httpListeners = new Vector<HttpListener>();
	}

	/**
	 * 关闭连接.
	 * 
	 * @throws Exception
	 */
	public void closeConnetction() throws Exception {
		// Refuses to stop while URLs are still queued. Otherwise the worker exits within about 2
		// s, once its current wait ends.
		if (!(urls.isEmpty())) {
			throw new Exception("Request did not complete!!");
		}
		isAlive = false;
	}

	/**
	 * 打开连接.
	 */
	public void open() {
		// Each call starts a new worker thread. addRequestUrl only calls this while isAlive is
		// false; a closed worker still waiting then stops, as it is no longer the current one.
		isAlive = true;
		// 创建线程
		worker = new Thread(this);
		// 启动线程
		worker.start();
	}

	// 获取请求的url
	private synchronized String getRequestUrl() {
		String url = null;
		// 请求队列为空
		if (urls.isEmpty()) {
			try {
				wait(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			url = urls.elementAt(0);
			urls.removeElementAt(0);
		}
		return url;
	}

	// 注册监听
	public void registerListener(HttpListener httpListener) {
		if (!httpListeners.contains(httpListener)) {
			httpListeners.addElement(httpListener);
		}
	}

	// 移除监听
	public void removeListener(HttpListener httpListener) {
		httpListeners.removeElement(httpListener);
	}

	// 移除所有监听
	public void removeAllListener() {
		httpListeners.removeAllElements();
	}

	// 添加请求的url
	public synchronized void addRequestUrl(String url) {
		// The first request after construction or close starts the worker automatically.
		if (!isAlive)
			open();
		urls.addElement(url);
		// Wakes a worker that is waiting on an empty queue.
		notifyAll();
	}

	// 获取待处理的请求数量
	public int getReuestCount() {
		return urls.size();
	}

	// 读取数据
	private byte[] readData(String httpUrl) {
		// Returns null on a non-200 status or any exception, and an empty array for a 200 response
		// with no body.
		byte[] httpByteArray = null;
		try {
			URL url = new URL(httpUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
			httpURLConnection.setReadTimeout(READ_TIMEOUT);
			// 建立连接
			httpURLConnection.connect();
			if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = httpURLConnection.getInputStream();
				// Read buffer for each chunk, one per call; the bytes are copied into the
				// response array before the next read.
				byte[] buffer = new byte[BUFFER_SIZE];
				int buffIdx = 0;
				httpByteArray = new byte[0];
				int len;
				do {
					len = is.read(buffer);
					if (len != -1) {
						// Appends this chunk at offset buffIdx. For example, 1024 bytes read so
						// far plus a 300-byte chunk gives a 1324-byte array.
						httpByteArray = mergeByteArray(httpByteArray, buffIdx,
								buffer, 0, len);
						buffIdx += len;
					}
				} while (len != -1);
			}

		} catch (Exception e) {
			e.printStackTrace();
			httpByteArray = null;
		}
		return httpByteArray;
	}

	// 合并两个字节数组
	private static byte[] mergeByteArray(byte[] arr1, int arr1StartIdx,
			byte[] arr2, int arr2StartIdx, int arr2EndIdx) {
		// 判断第二个数组是否为空
		if (arr2 != null) {
			byte[] destArray;
			int needLength = arr1StartIdx + arr2EndIdx - arr2StartIdx;
			// 判断第一个数组是否为空或长度不足
			if (arr1 == null || needLength > arr1.length) {
				destArray = new byte[needLength];
				System.arraycopy(arr1, 0, destArray, 0, arr1StartIdx);
				System.arraycopy(arr2, arr2StartIdx, destArray, arr1StartIdx,
						arr2EndIdx - arr2StartIdx);
				arr1 = destArray;
			} else {
				System.arraycopy(arr2, arr2StartIdx, arr1, arr1StartIdx,
						arr2EndIdx - arr2StartIdx);
				// 判断数组长度是否一致
				if (needLength < arr1.length) {
					destArray = new byte[needLength];
					System.arraycopy(arr1, 0, destArray, 0, needLength);
					arr1 = destArray;
				}
			}
		}
		return arr1;
	}

	// 处理数据
	private void handleData(byte[] data, String url) {
		// 如果数据不为空
		if (data != null) {
			// 遍历所有的http监听
			for (int i = 0; i < httpListeners.size(); i++) {
				HttpListener httpListener = httpListeners.elementAt(i);
				// 如果监听处理了数据，就跳出遍历
				if (httpListener.handleHttpData(data, url))
					break;
			}
		}
	}

	@Override
	public void run() {
		while (isAlive && worker == Thread.currentThread()) {
			// 获取相应的url
			String url = getRequestUrl();
			// 如果url不为空
			if (url != null) {
				// 读取数据
				byte[] data = readData(url);
				// 处理读取到的数据
				handleData(data, url);
			}
		}
	}

}
