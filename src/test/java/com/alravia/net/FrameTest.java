package com.alravia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alravia.net.socket.SocketConnection;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	private final List<ServerCommand> received = new ArrayList<ServerCommand>();

	private int breaks;

	private final CommandListener listener = new CommandListener() {
		@Override
		public boolean handleCommand(ServerCommand sc) {
			received.add(sc);
			return true;
		}

		@Override
		public void connectionBroken() {
			breaks++;
		}

		@Override
		public void connectionTimeout() {
		}
	};

	@Test
	public void clientCommandEndsWithTheTerminator() {
		ClientCommand cc = new ClientCommand(20007);
		cc.put("key", "米");
		byte[] bytes = cc.getByteArray();
		assertEquals(1, bytes[bytes.length - 1]);
		assertEquals(cc.getJsonStr(), new String(bytes, 0, bytes.length - 1));
	}

	@Test
	public void receiveReadsOneFrameAndQueuesItsCommand() throws Exception {
		MainHandler.getInstance().registHandler(listener);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(
				"{\"E\":10018,\"R\":0,\"P\":\"验证码错误\"}\u0001{\"E\":5}\u0001".getBytes()));
		assertTrue(MainHandler.getInstance().receive(in));
		ShadowLooper.idleMainLooper();
		assertEquals(1, received.size());
		assertEquals(10018, received.get(0).getCommandID());
		assertEquals(0, received.get(0).getStateCode());
		assertEquals("验证码错误", received.get(0).getErrorInfo());
		assertEquals("{\"E\":5}\u0001".length(), in.available());
	}

	@Test
	public void emptyFrameQueuesNothing() throws Exception {
		MainHandler.getInstance().registHandler(listener);
		MainHandler.getInstance().receive(new DataInputStream(new ByteArrayInputStream(new byte[] { 1 })));
		ShadowLooper.idleMainLooper();
		assertTrue(received.isEmpty());
	}

	@Test
	public void aDroppedConnectionIsReportedOnce() throws Exception {
		MainHandler.getInstance().registHandler(listener);
		ServerSocket server = new ServerSocket(0);
		MainHandler.getInstance().start(new SocketConnection("127.0.0.1", server.getLocalPort()));
		server.accept().close();
		server.close();
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertEquals(1, breaks);
	}
}
