/*
 * Stand-in backend (part of the backend replacement for the app's server): a small TCP server
 * speaking the app's protocol. JSON frames end with the byte 1, the reply's E equals the request's.
 *
 * How an area registers its handlers: the area class has `static void register(Server s)`, which
 * calls s.on(E, new Server.Handler() {...}) once per command id, and is listed once in
 * registerAreas() below. A handler fills the reply (it already holds E, R=1, P="") and throws
 * Server.Fail("text") to answer R=0 with that P. Fields for 30010012/30010002 that come from other
 * areas (buycar_num, coupon_num, ...) are added with s.userInfo(new Server.UserInfo() {...}).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Server {

	/** 一条命令的处理 */
	public interface Handler {
		void handle(Store st, JSONObject req, JSONObject reply) throws Exception;
	}

	/** 用户信息(30010012, 30010002)里由其它区域算出的字段 */
	public interface UserInfo {
		void fill(Store st, Store.User u, JSONObject info) throws Exception;
	}

	/** 失败: R=0, P=message */
	public static class Fail extends Exception {
		public Fail(String message) {
			super(message);
		}
	}

	private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
	final List<UserInfo> userInfos = new ArrayList<UserInfo>();
	private final List<Socket> clients = new ArrayList<Socket>();
	private Store store;
	private ServerSocket serverSocket;
	private Thread acceptThread;

	public Server() {
		store = new Store();
		registerAreas();
	}

	private void registerAreas() {
		Accounts.register(this);
		Goods.register(this);
		Forum.register(this);
		Events.register(this);
		Shopping.register(this);
		Orders.register(this);
	}

	public void on(int e, Handler handler) {
		handlers.put(e, handler);
	}

	public void userInfo(UserInfo info) {
		userInfos.add(info);
	}

	public synchronized Store store() {
		return store;
	}

	/** 状态回到种子数据 */
	public synchronized void reset() {
		store = new Store();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** 在后台守护线程上启动 (port 0: 任选端口, 见 getPort) */
	public static Server start(int port) throws IOException {
		final Server s = new Server();
		s.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		s.acceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				s.acceptLoop();
			}
		}, "server-accept");
		s.acceptThread.setDaemon(true);
		s.acceptThread.start();
		return s;
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		synchronized (clients) {
			for (Socket c : clients) {
				try {
					c.close();
				} catch (IOException e) {
				}
			}
			clients.clear();
		}
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			final Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				break;
			}
			synchronized (clients) {
				clients.add(socket);
			}
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					readLoop(socket);
				}
			}, "server-conn");
			t.setDaemon(true);
			t.start();
		}
	}

	// 读帧: 0x01 结束一帧, 0xFF 丢弃正在读的帧, 空帧忽略; 空闲连接不断开
	private void readLoop(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				for (int i = 0; i < n; i++) {
					int b = buf[i] & 0xFF;
					if (b == 0x01) {
						if (frame.size() > 0) {
							String reply = handleFrame(new String(frame.toByteArray(), "UTF-8"));
							if (reply != null) {
								out.write(reply.getBytes("UTF-8"));
								out.write(0x01);
								out.flush();
							}
						}
						frame.reset();
					} else if (b == 0xFF) {
						frame.reset();
					} else {
						frame.write(b);
					}
				}
			}
		} catch (IOException e) {
		} finally {
			synchronized (clients) {
				clients.remove(socket);
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** 处理一帧, 返回回复的 JSON (不回复时为 null) */
	public String handleFrame(String text) {
		JSONObject req;
		try {
			req = new JSONObject(text.trim());
		} catch (Exception e) {
			System.out.println("bad frame: " + text);
			return null;
		}
		int e = req.optInt("E");
		// 心跳
		if (e == 1 || e == 0) {
			return null;
		}
		return dispatch(e, req).toString();
	}

	/** 按 E 分发 */
	public JSONObject dispatch(int e, JSONObject req) {
		JSONObject reply = new JSONObject();
		Handler h = handlers.get(e);
		try {
			reply.put("E", e);
			if (h == null) {
				throw new Fail("未知命令 " + e);
			}
			reply.put("R", 1);
			reply.put("P", "");
			synchronized (this) {
				h.handle(store, req, reply);
			}
		} catch (Fail f) {
			reply = failReply(e, f.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			reply = failReply(e, "服务器错误: " + ex);
		}
		return reply;
	}

	private static JSONObject failReply(int e, String p) {
		JSONObject reply = new JSONObject();
		try {
			reply.put("E", e);
			reply.put("R", 0);
			reply.put("P", p == null ? "" : p);
		} catch (Exception ex) {
		}
		return reply;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("server.port", 9000);
		Server s = start(port);
		System.out.println("listening on " + s.getPort());
		s.acceptThread.join();
	}
}
