/*
 * Opens a TCP socket to a host and port on a background thread and then runs two loops over it. A
 * separate reader thread passes incoming data to MainHandler until reception fails. The opening
 * thread stays in the sending loop, which writes queued ClientCommands. Both loops stop on the
 * shared isAlive flag. isClosing marks a deliberate close so that the reader does not report
 * connectionBroken for it. Call open after construction.
 */
package com.alravia.net.socket;

import android.util.Log;

import com.alravia.net.ClientCommand;
import com.alravia.net.MainHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class SocketConnection extends BaseConnection {
	private static final String FLAG = "SocketConnection";
	private boolean isClosing;

	private Socket socket;

	public void setServiceInfo(String ip, int port) {
		server = ip;
		this.port = port;

		StringBuffer sname = new StringBuffer();

		sname.append("socket://");
		sname.append(server);
		sname.append(":");
		sname.append(port);

		url = sname.toString();
	}

	public SocketConnection(String ip, int port) {

		handler = MainHandler.getInstance();
		setServiceInfo(ip, port);

		this.isAlive = false;
	}

	public void open() {
		isClosing = false;
		new Thread(this).start();
	}

	public void close() {
		// Set before the teardown so that the reader, which fails once the socket shuts, sees a
		// deliberate close.
		isClosing = true;
		super.close();
	}

	public void run() {

		// A failed open has already reported connectionBroken inside openSocket, so neither loop
		// starts.
		if (openSocket() == false) {
			return;
		}

		handler.connectionCreated();
		// Starts the receive clock at connect time, so a silent server is measured from here.
		lastPackageTime = System.currentTimeMillis();
		new ReaderThread();

		try {
			sending();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the socket and both streams were created; any exception reports
	 * connectionBroken and returns false.
	 */
	protected boolean openSocket() {

		boolean ret = false;

		// open socket
		try {
			socket = new Socket(server, port);

			Log.d(FLAG, "socket IP: " + server + " port: " + port);

			is = new DataInputStream(socket.getInputStream());
			os = new DataOutputStream(socket.getOutputStream());

			this.isAlive = true;

			Log.d(FLAG, "network started ...");

			ret = true;

		} catch (Exception ex) {

			ex.printStackTrace();
			handler.connectionBroken();

		}

		return ret;
	}

	protected void reading() {

		// Each receive blocks on the input stream; the first exception clears isAlive, which also
		// ends the sending loop.
		while (this.isAlive) {

			try {
				receive(is);
			} catch (Exception e) {
				e.printStackTrace();
				this.isAlive = false;
			}
		}

		if (!isClosing) {
			handler.connectionBroken();
		}
		Log.d(FLAG, "read thread is stop");
	}

	protected void sending() throws InterruptedException {

		try {

			while (isAlive) {

				// When sending is not possible, the loop polls again every 100 ms.
				if (this.canSend() && !handler.isCreatingConnect()) {
					ClientCommand cc = getRequest();
					if (cc == null) {
						continue;
					}

					byte[] msg = cc.getByteArray();
					// A command leaves MainHandler's store only after its bytes are written, so a
					// failed write keeps it queued.
					if (this.issueWrite(msg)) {
						MainHandler.getInstance().removeClientCommand(cc);
						Log.d(this.getClass().getSimpleName(),
								"send cmd success! cmdID:" + cc.getCommandID()
										+ "\ncontent:" + cc.getJsonStr());
					}
					// Runs whether or not the write succeeded, which resets the keep-alive clock.
					updateLastRequestTime();

					this.snooze(200);

				} else {
					this.snooze(100);
				}
			}
		} finally {
			// A break that the reader ended by clearing isAlive is the reader's to report.
			if (!isClosing && isAlive) {
				handler.connectionBroken();
			}
			Log.d(FLAG, "write thread is stop");
		}
	}

	private boolean isTimeOut() {
		return (System.currentTimeMillis() - lastPackageTime >= C_CONNECTION_TIME_OUT);
	}

	protected boolean canSend() {
		return true;
	}

	private class ReaderThread implements Runnable {

		ReaderThread() {
			new Thread(this).start();
		}

		public void run() {
			reading();
		}
	}

	/**
	 * Both halves are shut before close; an error while shutting is printed, and the finally block
	 * still closes the socket and nulls it.
	 */
	public void closeConnetction() {
		try {
			if (socket != null) {
				socket.shutdownInput();
				socket.shutdownOutput();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (socket != null) {
					socket.close();
					socket = null;
					Log.d(FLAG, "socket connection is closed!");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
