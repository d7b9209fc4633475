/*
 * Stands in for the comment server that ConnComentService connects to on port 8089 (gaps/D_kf.md
 * section 3B): the chat stand-in's frames (int32 big-endian length, then a MessageProto.Message with
 * a JSON body). Fed by the chat stand-in's visitor side, it pushes each arriving visitor as ACC
 * (data_type "1", its own packetId); it records what the app sends, which is its receipts.
 */
package com.galvatro.android53kf.stub;

import com.galvatro.android53kf.Tcp53Service.MessageProto;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.galvatro.android53kf.stub.StubData.text;

public class CommentServer {

	public static final int DEFAULT_PORT = 8089;

	private final int port;
	private final List<Socket> connections = new CopyOnWriteArrayList<Socket>();
	private final List<JsonObject> received = new ArrayList<JsonObject>();
	private ServerSocket serverSocket;

	public CommentServer(ChatServer chat) {
		this(chat, DEFAULT_PORT);
	}

	public CommentServer(ChatServer chat, int port) {
		this.port = port;
		chat.arrivalListeners.add(this::arrived);
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread accept = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					connections.add(socket);
					Thread reader = new Thread(() -> readLoop(socket), "CommentServer-conn");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "CommentServer-accept");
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

	/** The first object with this cmd that the app sent, waiting up to the time; null if none came. */
	public synchronized JsonObject waitFor(String cmd, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			for (JsonObject object : received) {
				if (cmd.equals(text(object, "cmd")))
					return object;
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return null;
			wait(left);
		}
	}

	private void arrived(JsonObject visitor) {
		JsonObject acc = new JsonObject();
		acc.addProperty("cmd", "ACC");
		acc.addProperty("data_type", "1");
		acc.addProperty("packetId", UUID.randomUUID().toString());
		acc.addProperty("khid", text(visitor, "guestId"));
		acc.addProperty("khname", text(visitor, "name"));
		acc.add("data", visitor);
		String json = acc.toString();
		byte[] bytes = MessageProto.Message.newBuilder().setProtocol(1).setPackageId(text(acc, "packetId"))
				.setBody(json).setBodyLength(json.getBytes(StandardCharsets.UTF_8).length).build().toByteArray();
		for (Socket socket : connections) {
			synchronized (socket) {
				try {
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					out.writeInt(bytes.length);
					out.write(bytes);
					out.flush();
				} catch (IOException e) {
				}
			}
		}
	}

	private void readLoop(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				JsonElement body = JsonParser.parseString(MessageProto.Message.parseFrom(frame).getBody());
				synchronized (this) {
					received.add(body.isJsonArray() ? body.getAsJsonArray().get(0).getAsJsonObject() : body.getAsJsonObject());
					notifyAll();
				}
			}
		} catch (IOException | RuntimeException e) {
			// the app went away, or stop()
		} finally {
			connections.remove(socket);
		}
	}
}
