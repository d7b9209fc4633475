/*
 * The socket plumbing shared by the visitor and comment stand-ins: a loopback port, one reader
 * thread a connection, and the commands the app sent, for tests to wait on.
 */
package com.galvatro.android53kf.stub;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.galvatro.android53kf.stub.StubData.text;

public abstract class SocketServer {

	private final int port;
	protected final List<Socket> connections = new CopyOnWriteArrayList<Socket>();
	protected final List<JsonObject> received = new ArrayList<JsonObject>();
	private ServerSocket serverSocket;

	protected SocketServer(int port) {
		this.port = port;
	}

	/** Reads one connection until it closes. */
	protected abstract void readLoop(Socket socket);

	public void start() throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread accept = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					connections.add(socket);
					Thread reader = new Thread(() -> readLoop(socket), getClass().getSimpleName() + "-conn");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, getClass().getSimpleName() + "-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() {
		try {
			serverSocket.close();
			for (Socket socket : connections)
				socket.close();
		} catch (IOException e) {
		}
	}

	/** The first command with this cmd that the app sent, waiting up to the time; null if none came. */
	public synchronized JsonObject waitFor(String cmd, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			for (JsonObject command : received) {
				if (cmd.equals(text(command, "cmd")))
					return command;
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return null;
			wait(left);
		}
	}
}
