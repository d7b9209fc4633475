/*
 * Stands in for the comment server that ConnComentService connects to on port 8089:
 * the chat stand-in's frames (int32 big-endian length, then a MessageProto.Message with
 * a JSON body). Fed by the chat stand-in's visitor side, it pushes each arriving visitor as ACC
 * (data_type "1", its own packetId) to the connections that have logged in with CSRV; it records
 * what the app sends: the CSRV login and its receipts.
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
import java.net.Socket;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.galvatro.android53kf.stub.StubData.first;
import static com.galvatro.android53kf.stub.StubData.text;

public class CommentServer extends SocketServer {

	public static final int DEFAULT_PORT = 8089;

	private final Set<Socket> loggedIn = ConcurrentHashMap.newKeySet();

	public CommentServer(ChatServer chat) {
		this(chat, DEFAULT_PORT);
	}

	public CommentServer(ChatServer chat, int port) {
		super(port);
		chat.arrivalListeners.add(this::arrived);
	}

	private void arrived(JsonObject visitor) {
		JsonObject acc = new JsonObject();
		acc.addProperty("cmd", "ACC");
		acc.addProperty("data_type", "1");
		acc.addProperty("packetId", UUID.randomUUID().toString());
		acc.addProperty("khid", text(visitor, "guestId"));
		acc.addProperty("khname", text(visitor, "name"));
		acc.add("data", visitor);
		for (Socket socket : loggedIn) {
			synchronized (socket) {
				try {
					ChatServer.write(new DataOutputStream(socket.getOutputStream()), acc);
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	protected void readLoop(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				JsonElement body = JsonParser.parseString(MessageProto.Message.parseFrom(frame).getBody());
				JsonObject command = first(body);
				if ("CSRV".equals(text(command, "cmd")))
					loggedIn.add(socket);
				synchronized (this) {
					received.add(command);
					notifyAll();
				}
			}
		} catch (IOException | RuntimeException e) {
			// the app went away, or stop()
		} finally {
			connections.remove(socket);
			loggedIn.remove(socket);
		}
	}
}
