/*
 * Stands in for the visitor ("Acc") server that ConnVistorsService connects to, at the LGN reply's
 * cdnMap ips[0]:accport. A frame, either way, is a 92-byte big-endian
 * header (HeadLen, Version 01 00 00 00, ClientId and PackageId in 36 bytes each, PackageType 1 data
 * or 2 ack, Protocol 1, State "ok", BodyLen, Type) and the URL-encoded JSON body. It reads the
 * visitors of the chat stand-in: the app's LGI is answered with LGI and the visitor list (ACL), a
 * visitor arriving there is pushed as ACC, and visitorLeaves pushes LEV. The app's TGET heartbeats
 * are recorded, its acks dropped.
 */
package com.galvatro.android53kf.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.UUID;

import static com.galvatro.android53kf.stub.StubData.first;
import static com.galvatro.android53kf.stub.StubData.text;

public class AccServer extends SocketServer {

	public static final int DEFAULT_PORT = 8088;

	private final ChatServer chat;

	public AccServer(ChatServer chat) {
		this(chat, DEFAULT_PORT);
	}

	public AccServer(ChatServer chat, int port) {
		super(port);
		this.chat = chat;
		chat.arrivalListeners.add(visitor -> push(arrival(visitor)));
	}

	/** A visitor leaves the website: dropped from the chat stand-in's visitors and pushed as LEV. */
	public void visitorLeaves(String guestId) {
		synchronized (chat) {
			for (Iterator<JsonElement> it = chat.data().visitors.iterator(); it.hasNext();) {
				if (guestId.equals(text(it.next().getAsJsonObject(), "guestId")))
					it.remove();
			}
		}
		JsonObject lev = new JsonObject();
		lev.addProperty("cmd", "LEV");
		lev.addProperty("khid", guestId);
		push(lev);
	}

	@Override
	protected void readLoop(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				in.readFully(new byte[4 + 4 + 36 + 36]); // HeadLen, Version, ClientId, PackageId
				short packageType = in.readShort();
				in.readFully(new byte[2 + 2]); // Protocol, State
				byte[] body = new byte[in.readInt()];
				in.readShort(); // Type
				in.readFully(body);
				if (packageType == 2)
					continue; // the app's ack of a push
				JsonElement json = JsonParser.parseString(URLDecoder.decode(new String(body, StandardCharsets.US_ASCII), "UTF-8"));
				JsonObject command = first(json);
				synchronized (this) {
					received.add(command);
					notifyAll();
				}
				if ("LGI".equals(text(command, "cmd"))) {
					JsonObject lgi = new JsonObject();
					lgi.addProperty("cmd", "LGI");
					lgi.addProperty("code", "0");
					lgi.addProperty("sid", text(command, "sid"));
					send(socket, frame(lgi));
					send(socket, frame(visitorList()));
				}
			}
		} catch (IOException | RuntimeException e) {
			// the app went away, or stop()
		} finally {
			connections.remove(socket);
		}
	}

	/** ACL: the visitors as fragmentMain_vistors reads them (data) and as WebVistorsActivity does (rowdatas). */
	private JsonObject visitorList() {
		JsonArray data = new JsonArray();
		JsonArray rows = new JsonArray();
		synchronized (chat) {
			for (JsonElement e : chat.data().visitors) {
				JsonObject visitor = e.getAsJsonObject().deepCopy();
				rows.add(row(visitor));
				visitor.addProperty("area", text(visitor, "area")); // a JSON string
				data.add(visitor);
			}
		}
		JsonObject acl = new JsonObject();
		acl.addProperty("cmd", "ACL");
		acl.add("data", data);
		acl.add("rowdatas", rows);
		return acl;
	}

	/** ACC: the visitor as a JSON string under data, and its row fields beside it. */
	private static JsonObject arrival(JsonObject visitor) {
		JsonObject acc = row(visitor);
		acc.addProperty("cmd", "ACC");
		visitor.addProperty("area", text(visitor, "area"));
		acc.addProperty("data", visitor.toString());
		return acc;
	}

	/** A visitor in the fields WebVistorsActivity reads. */
	private static JsonObject row(JsonObject visitor) {
		JsonObject area = visitor.getAsJsonObject("area");
		JsonObject row = new JsonObject();
		row.addProperty("time", text(visitor, "visitTime"));
		row.addProperty("khid", text(visitor, "guestId"));
		row.addProperty("khname", text(visitor, "name"));
		row.addProperty("from", text(visitor, "from"));
		row.addProperty("keyword", text(visitor, "keyword"));
		row.addProperty("tracesize", text(visitor, "pages"));
		row.addProperty("area", text(area, "province") + " " + text(area, "city"));
		row.addProperty("last_url", text(visitor, "url"));
		row.addProperty("ip", text(visitor, "ip"));
		return row;
	}

	/** One frame, with the same PackageId on every connection: the app drops a repeated one. */
	private void push(JsonObject body) {
		byte[] frame = frame(body);
		for (Socket socket : connections)
			send(socket, frame);
	}

	private static void send(Socket socket, byte[] frame) {
		synchronized (socket) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(frame);
				out.flush();
			} catch (IOException e) {
			}
		}
	}

	private static byte[] frame(JsonObject body) {
		try {
			byte[] encoded = URLEncoder.encode(body.toString(), "UTF-8").getBytes(StandardCharsets.US_ASCII);
			ByteBuffer frame = ByteBuffer.allocate(92 + encoded.length);
			frame.putInt(92).put(new byte[] { 1, 0, 0, 0 });
			frame.put(field("acc-server")).put(field(UUID.randomUUID().toString()));
			frame.putShort((short) 1).putShort((short) 1).put("ok".getBytes(StandardCharsets.US_ASCII));
			frame.putInt(encoded.length).putShort((short) 2).put(encoded);
			return frame.array();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A 36-byte field, padded with zero bytes. */
	private static byte[] field(String value) {
		byte[] field = new byte[36];
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(bytes, 0, field, 0, bytes.length);
		return field;
	}
}
