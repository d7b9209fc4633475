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
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static com.galvatro.android53kf.stub.StubData.text;

public class CommentServer extends SocketServer {

	public static final int DEFAULT_PORT = 8089;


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

	@Override
	protected void readLoop(Socket socket) {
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
