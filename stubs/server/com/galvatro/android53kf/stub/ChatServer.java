/*
 * Stands in for the chat server at chat-server.example:8080 that Tcp53ConnectService connects to.
 * Frames are an int32 big-endian length followed by a serialized
 * MessageProto.Message whose body is UTF-8 JSON. It answers each command from in-memory state
 * seeded from stubs/data, sends a receipt (data_type "2", the frame's packageId echoed) for every
 * data frame the app sends, and never closes a connection by itself. Its visitor side lets a test
 * make a visitor arrive (ACC push), say something (SQST push) or leave a message (QLM push), and
 * a colleague hand a visitor over (ISWI push); pushNews announces news (PDT).
 */
package com.galvatro.android53kf.stub;

import com.galvatro.android53kf.Tcp53Service.MessageProto;
import com.google.gson.JsonArray;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static com.galvatro.android53kf.stub.StubData.find;
import static com.galvatro.android53kf.stub.StubData.first;
import static com.galvatro.android53kf.stub.StubData.holds;
import static com.galvatro.android53kf.stub.StubData.text;

public class ChatServer {

	public static final int DEFAULT_PORT = 8080;

	/** Packet ids are unique across server instances in one JVM: the app drops a repeated one for 15 s. */
	private static final AtomicLong PACKET_IDS = new AtomicLong(System.currentTimeMillis() * 1000);

	/** A frame the app sends again within this time (its resend at +10 s and +20 s) only gets a receipt. */
	private static final long RESEND_WINDOW_MS = 30 * 1000L;

	private final int port;
	private final StubData data;
	private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
	/** The other stand-ins fed by this visitor side (visitor and comment servers): told of each arrival. */
	final List<java.util.function.Consumer<JsonObject>> arrivalListeners = new CopyOnWriteArrayList<java.util.function.Consumer<JsonObject>>();
	private final List<JsonObject> received = new ArrayList<JsonObject>();
	private final List<JsonObject> messages = new ArrayList<JsonObject>();
	private final Map<String, Integer> waitCursors = new HashMap<String, Integer>();
	private final Map<String, Long> seenPackages = new HashMap<String, Long>();
	/** The talks with a leave message that no RLM has answered yet, by visitor. */
	private final Map<String, Set<String>> pendingLeaveTalks = new HashMap<String, Set<String>>();
	/** Off: QST is stored and gets its receipt, but no answer, as when the server is stuck. */
	public volatile boolean answersMessages = true;
	private ServerSocket serverSocket;

	public ChatServer() throws IOException {
		this(DEFAULT_PORT);
	}

	public ChatServer(int port) throws IOException {
		this.port = port;
		this.data = StubData.load();
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "ChatServer-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() {
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
		}
		for (Connection connection : connections)
			connection.close();
		connections.clear();
	}

	// ---- for tests ----

	/** The in-memory state, shared with the HTTP stand-ins. */
	StubData data() {
		return data;
	}

	/** How many connections are open, signed in or not. */
	public int openConnections() {
		return connections.size();
	}

	/** The JSON objects the app sent, in order; receipts and resent frames are left out. */
	public synchronized List<JsonObject> receivedCommands() {
		return new ArrayList<JsonObject>(received);
	}

	/**
	 * The stored messages to or from a visitor (or user): sid (sender), did (receiver), type, msg,
	 * time (ms) and markid.
	 */
	public synchronized List<JsonObject> conversation(String visitorId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject message : messages) {
			if (visitorId.equals(text(message, "sid")) || visitorId.equals(text(message, "did")))
				list.add(message.deepCopy());
		}
		return list;
	}

	/**
	 * Waits for the next command with this cmd that no earlier waitFor returned, so two calls
	 * return the first and the second such command. Null when none came within the time.
	 */
	public synchronized JsonObject waitFor(String cmd, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		Integer from = waitCursors.get(cmd);
		int index = from == null ? 0 : from;
		while (true) {
			for (; index < received.size(); index++) {
				if (cmd.equals(text(received.get(index), "cmd"))) {
					waitCursors.put(cmd, index + 1);
					return received.get(index);
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return null;
			wait(left);
		}
	}

	// ---- visitor side ----

	/**
	 * A visitor opens a page: adds (or replaces) it in the visitor list and pushes ACC to every
	 * signed-in agent. The guestId must be numeric from index 5 (e.g. "guest20003"): the app makes
	 * a notification id of it.
	 */
	public synchronized void visitorArrives(String guestId, String name, String province, String city, String url) {
		JsonObject visitor = find(data.visitors, "guestId", guestId);
		if (visitor == null) {
			visitor = new JsonObject();
			data.visitors.add(visitor);
		}
		JsonObject area = new JsonObject();
		area.addProperty("province", province);
		area.addProperty("city", city);
		visitor.addProperty("guestId", guestId);
		visitor.addProperty("name", name);
		visitor.addProperty("visitTime", String.valueOf(System.currentTimeMillis() / 1000));
		visitor.addProperty("from", "");
		visitor.addProperty("keyword", "");
		visitor.addProperty("url", url);
		visitor.addProperty("ip", "127.0.0.1");
		visitor.add("area", area);
		visitor.addProperty("status", "1");
		for (Connection agent : agents()) {
			JsonObject push = data("ACC");
			push.addProperty("khid", guestId);
			push.addProperty("khname", name);
			push.add("data", visitor.deepCopy());
			agent.send(push);
		}
		for (java.util.function.Consumer<JsonObject> listener : arrivalListeners)
			listener.accept(visitor.deepCopy());
	}

	/** A visitor writes a text: stored, and pushed as SQST to every signed-in agent. */
	public synchronized void visitorSays(String visitorId, String visitorName, String text) {
		long now = System.currentTimeMillis();
		JsonObject visitor = find(data.visitors, "guestId", visitorId);
		if (visitor != null)
			visitor.addProperty("status", "5");
		List<Connection> agents = agents();
		store(visitorId, agents.isEmpty() ? "" : agents.get(0).sid, "text", text, now, "");
		for (Connection agent : agents)
			agent.send(sqst(visitorId, visitorName, agent.sid, "text", text, now));
	}

	/**
	 * A visitor sends a voice clip (type "voice") or a picture ("image") that the web stand-in
	 * serves at url, or not: stored, and pushed as SQST with its voice (amrurl) or image
	 * (originPath) body.
	 */
	public synchronized void visitorSendsFile(String visitorId, String visitorName, String type, String url) {
		long now = System.currentTimeMillis();
		String msg = "voice".equals(type) ? "[voice]" + url + "[/voice]" : "[IMG]" + url + "[/IMG]";
		for (Connection agent : agents()) {
			store(visitorId, agent.sid, type, msg, now, "");
			JsonObject push = sqst(visitorId, visitorName, agent.sid, type, msg, now);
			JsonObject file = new JsonObject();
			file.addProperty("voice".equals(type) ? "amrurl" : "originPath", url);
			push.add(type, file);
			agent.send(push);
		}
	}

	/**
	 * A visitor leaves a message in talk talkId while no agent talks with it: stored (type "4"),
	 * and pushed as QLM to every signed-in agent, who answers it with RLM. The push lists every
	 * talk of the visitor that no RLM has answered yet, so that the agent's reply names them all;
	 * a talk's text goes out once, with the push of its own message, since the app stores every
	 * message of a push.
	 */
	public synchronized void visitorLeavesMessage(String visitorId, String visitorName, String talkId, String text) {
		Set<String> pending = pendingLeaveTalks.computeIfAbsent(visitorId, id -> new LinkedHashSet<String>());
		pending.add(talkId);
		for (Connection agent : agents()) {
			store(visitorId, agent.sid, "4", text, System.currentTimeMillis(), "");
			JsonObject message = new JsonObject();
			message.addProperty("id6d", agent.sid);
			message.addProperty("guest_name", visitorName);
			message.addProperty("msg", text);
			message.addProperty("guest_id", visitorId);
			message.addProperty("company_id", text(find(data.accounts, "userid", agent.sid), "companyid"));
			JsonObject push = data("QLM");
			push.add("msgList", new JsonArray());
			for (String pendingTalk : pending) {
				JsonObject talk = new JsonObject();
				talk.addProperty("guest_id", visitorId);
				talk.addProperty("talk_id", pendingTalk);
				talk.add("messages", new JsonArray());
				if (pendingTalk.equals(talkId))
					talk.getAsJsonArray("messages").add(message);
				push.getAsJsonArray("msgList").add(talk);
			}
			agent.send(push);
		}
	}

	/**
	 * A colleague hands over a visitor it has talked with: ISWI to every signed-in agent carries
	 * the talk so far as swidatas, each line given as "p:text" (said by the colleague) or
	 * "g:text" (by the visitor), stamped with the time of day and the colleague's id6d and name.
	 */
	public synchronized void colleagueHandsOver(String colleagueId, String visitorId, String visitorName, String... lines) {
		JsonArray swidatas = new JsonArray();
		for (String line : lines) {
			boolean colleagueSaid = line.startsWith("p:");
			store(colleagueSaid ? colleagueId : visitorId, colleagueSaid ? visitorId : colleagueId, "text", line.substring(2), System.currentTimeMillis(), "");
			JsonObject entry = new JsonObject();
			entry.addProperty("msgtime", new SimpleDateFormat("HH:mm:ss").format(new Date()));
			entry.addProperty("type", line.substring(0, 1));
			entry.addProperty("msg", line.substring(2));
			entry.addProperty("id6d", colleagueId);
			entry.addProperty("workername", text(find(data.accounts, "userid", colleagueId), "nickname"));
			swidatas.add(entry);
		}
		for (Connection agent : agents()) {
			JsonObject push = data("ISWI");
			push.addProperty("guestid", visitorId);
			push.addProperty("guestname", visitorName);
			push.add("swidatas", swidatas);
			agent.send(push);
		}
	}

	/**
	 * The back end announces news: the items of stubs/data/news.json with these dtids go out as one
	 * PDT to every signed-in agent, without their reviews (VDT gives those).
	 */
	public synchronized void pushNews(String... dtids) {
		JsonArray detail = new JsonArray();
		for (String dtid : dtids) {
			JsonObject item = news(find(data.news, "dtid", dtid));
			item.add("comment", new JsonArray());
			detail.add(item);
		}
		for (Connection agent : agents()) {
			JsonObject push = data("PDT");
			push.add("detail", detail);
			agent.send(push);
		}
	}

	// ---- connections ----

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				final Connection connection = new Connection(socket);
				connections.add(connection);
				Thread reader = new Thread(new Runnable() {
					@Override
					public void run() {
						connection.readLoop();
					}
				}, "ChatServer-conn");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private List<Connection> agents() {
		List<Connection> list = new ArrayList<Connection>();
		for (Connection connection : connections) {
			if (connection.sid != null)
				list.add(connection);
		}
		return list;
	}

	private class Connection {
		final Socket socket;
		final DataOutputStream out;
		/** The agent's userid and token after a good SRV. */
		String sid;
		String token;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		void readLoop() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					byte[] frame = new byte[in.readInt()];
					in.readFully(frame);
					MessageProto.Message message = MessageProto.Message.parseFrom(frame);
					onFrame(this, message.getPackageId(), message.getBody());
				}
			} catch (IOException e) {
				// the app went away, or stop()
			} finally {
				connections.remove(this);
				close();
			}
		}

		/** One JSON object or array per frame; the packetId field is the frame's packageId. */
		synchronized void send(JsonElement body) {
			try {
				write(out, body);
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	// ---- frames from the app ----

	private synchronized void onFrame(Connection c, String packageId, String body) {
		JsonElement element;
		try {
			element = JsonParser.parseString(body);
		} catch (RuntimeException e) {
			return;
		}
		List<JsonObject> commands = new ArrayList<JsonObject>();
		if (element.isJsonArray()) {
			for (JsonElement e : element.getAsJsonArray())
				commands.add(e.getAsJsonObject());
		} else if (element.isJsonObject()) {
			commands.add(element.getAsJsonObject());
		}
		if (commands.isEmpty() || "2".equals(text(commands.get(0), "data_type")))
			return; // the app's receipt for one of our messages
		if (c.sid == null && !"SRV".equals(text(commands.get(0), "cmd")))
			return; // not signed in with SRV: no answer
		c.send(receipt(text(commands.get(0), "cmd"), packageId));
		long now = System.currentTimeMillis();
		for (Iterator<Long> it = seenPackages.values().iterator(); it.hasNext();) {
			if (now - it.next() > RESEND_WINDOW_MS)
				it.remove();
		}
		if (seenPackages.containsKey(packageId))
			return;
		seenPackages.put(packageId, now);
		for (JsonObject command : commands) {
			received.add(command);
			handle(c, packageId, command);
		}
		notifyAll();
	}

	/** Clears the app's resend entry: its data_num is the protobuf packageId, here the app's own. */
	private static JsonObject receipt(String cmd, String packageId) {
		JsonObject receipt = new JsonObject();
		receipt.addProperty("cmd", cmd);
		receipt.addProperty("data_type", "2");
		receipt.addProperty("data_num", packageId);
		receipt.addProperty("packetId", packageId);
		return receipt;
	}

	/** A data message with a fresh packetId and a numeric sort_time (ms). */
	private static JsonObject data(String cmd) {
		JsonObject message = new JsonObject();
		message.addProperty("cmd", cmd);
		message.addProperty("data_type", "1");
		message.addProperty("packetId", String.valueOf(PACKET_IDS.incrementAndGet()));
		message.addProperty("sort_time", String.valueOf(System.currentTimeMillis()));
		return message;
	}

	private static JsonObject sqst(String sid, String name, String did, String type, String msg, long time) {
		JsonObject push = data("SQST");
		push.addProperty("sid", sid);
		push.addProperty("did", did);
		push.addProperty("guest_name", name);
		push.addProperty("type", type);
		push.addProperty("msg", msg);
		push.addProperty("sort_time", String.valueOf(time));
		return push;
	}

	private void store(String sid, String did, String type, String msg, long time, String markid) {
		JsonObject message = new JsonObject();
		message.addProperty("sid", sid);
		message.addProperty("did", did);
		message.addProperty("type", type);
		message.addProperty("msg", msg);
		message.addProperty("time", time);
		message.addProperty("markid", markid);
		messages.add(message);
	}

	private void handle(Connection c, String packageId, JsonObject q) {
		String cmd = text(q, "cmd");
		JsonObject account = find(data.accounts, "account", text(q, "account"));
		if (account == null)
			account = find(data.accounts, "userid", c.sid);
		JsonObject r = data(cmd);
		if ("SRV".equals(cmd)) {
			JsonObject agent = find(data.accounts, "userid", text(q, "sid"));
			r.addProperty("code", agent == null ? "1" : "0");
			if (agent != null) {
				c.sid = text(q, "sid");
				c.token = UUID.randomUUID().toString().replace("-", "");
				r.addProperty("token", c.token);
				r.addProperty("sid", c.sid);
				c.send(r);
				// after the handshake the server pushes the sign-in (LGN) and the contacts (COT)
				JsonObject lgn = data("LGN");
				lgn.addProperty("status", "1");
				lgn.addProperty("ip", c.socket.getInetAddress().getHostAddress());
				lgn.addProperty("signTotal", text(agent, "sign_total"));
				c.send(lgn);
				r = cot(agent);
			}
		} else if ("GET".equals(cmd)) {
			r.addProperty("code", "0");
		} else if ("ACL".equals(cmd)) {
			r.addProperty("code", "0");
			r.add("data", data.visitors.deepCopy());
		} else if ("QST".equals(cmd) || "AQST".equals(cmd)) {
			// The ack's packetId is the row's markid: the frame's packageId for QST, a field for AQST.
			String markid = "QST".equals(cmd) ? packageId : text(q, "markid");
			long now = System.currentTimeMillis();
			store(text(q, "sid"), text(q, "did"), text(q, "type"), text(q, "msg"), now, markid);
			for (Connection other : agents()) {
				if (other.sid.equals(text(q, "did")))
					other.send(sqst(text(q, "sid"), "", other.sid, text(q, "type"), text(q, "msg"), now));
			}
			if (!answersMessages)
				return;
			r.addProperty("code", "0");
			r.addProperty("packetId", markid);
			r.addProperty("sort_time", String.valueOf(now));
		} else if ("QUSR".equals(cmd)) {
			String query = text(q, "query_field");
			JsonArray detail = new JsonArray();
			for (JsonElement e : data.users) {
				JsonObject user = e.getAsJsonObject();
				if (query.length() > 0 && (query.equals(text(user, "account")) || query.equals(text(user, "userid"))
						|| query.equals(text(user, "mobile")) || text(user, "nickname").contains(query)))
					detail.add(user.deepCopy());
			}
			r.addProperty("status_code", detail.size() > 0 ? "5001" : "5002");
			r.add("detail", detail);
		} else if ("AUSR".equals(cmd)) {
			String userid = text(q, "userid");
			boolean ok = account != null && find(data.users, "userid", userid) != null
					&& !userid.equals(text(account, "userid"));
			if (ok && !holds(account.getAsJsonArray("friends"), userid))
				account.getAsJsonArray("friends").add(userid);
			r.addProperty("status_code", ok ? "5101" : "5102");
		} else if ("QCOM".equals(cmd)) {
			String name = text(q, "company_name");
			JsonArray detail = new JsonArray();
			for (JsonElement e : data.companies) {
				JsonObject company = e.getAsJsonObject();
				if (name.length() > 0 && (text(company, "company_name").contains(name) || name.equals(text(company, "company_id"))))
					detail.add(company(company));
			}
			r.addProperty("status_code", detail.size() > 0 ? "5001" : "5002");
			r.add("detail", detail);
		} else if ("ACOM".equals(cmd)) {
			String companyId = text(q, "company_id");
			boolean ok = account != null && find(data.companies, "company_id", companyId) != null;
			if (ok && !holds(account.getAsJsonArray("companies"), companyId))
				account.getAsJsonArray("companies").add(companyId);
			r.addProperty("status_code", ok ? "5101" : "5102");
			r.add("detail", info(ok ? "添加成功" : "企业不存在"));
		} else if ("QCD".equals(cmd)) {
			JsonObject company = find(data.companies, "company_id", text(q, "companyid"));
			r.addProperty("status_code", company == null ? "5002" : "5001");
			if (company != null) {
				JsonObject detail = new JsonObject();
				detail.add("kefu", users(company.getAsJsonArray("staff")));
				r.add("detail", detail);
			}
		} else if ("DELR".equals(cmd)) {
			// "0" marks the side not deleted: userid "0" deletes a company contact, company_id "0" a friend.
			if (account != null && "0".equals(text(q, "userid")))
				remove(account.getAsJsonArray("companies"), text(q, "company_id"));
			else if (account != null)
				remove(account.getAsJsonArray("friends"), text(q, "userid"));
			r.addProperty("code", account == null ? "1" : "0");
			r.addProperty("userid", text(q, "userid"));
			r.addProperty("company_id", text(q, "company_id"));
		} else if ("COT".equals(cmd)) {
			r = cot(account);
		} else if ("LGC".equals(cmd)) {
			r.addProperty("status_code", account == null ? "5002" : "200");
			if (account != null)
				r.add("detail", groupsOf(text(account, "userid")));
		} else if ("GUI".equals(cmd)) {
			JsonObject user = find(data.users, "userid", text(q, "userid"));
			r.addProperty("status_code", user == null ? "201" : "200");
			if (user != null)
				r.add("detail", user.deepCopy());
		} else if ("EUSR".equals(cmd)) {
			JsonObject user = find(data.users, "userid", text(q, "userid"));
			JsonObject changed = new JsonObject();
			for (Map.Entry<String, JsonElement> field : q.entrySet()) {
				if (user != null && !"cmd".equals(field.getKey()) && !"userid".equals(field.getKey())) {
					// the password lives in the account record, the one the sign-in stand-in checks
					("password".equals(field.getKey()) && account != null ? account : user).add(field.getKey(), field.getValue());
					changed.add(field.getKey(), field.getValue());
				}
			}
			r.addProperty("status_code", user == null ? "5602" : "5601");
			JsonObject detail = user == null ? info("用户不存在") : new JsonObject();
			if (user != null)
				detail.add("changed", changed);
			r.add("detail", detail);
		} else if ("SIGN".equals(cmd)) {
			r.addProperty("status_code", account == null ? "3602" : "3601");
			JsonObject details = info(account == null ? "账号不存在" : "签到成功");
			if (account != null) {
				String total = String.valueOf(Integer.parseInt("0" + text(account, "sign_total")) + 1);
				account.addProperty("sign_total", total);
				details.addProperty("total", total);
			}
			r.add("details", details);
		} else if ("STQ".equals(cmd)) {
			if (account != null) {
				for (String key : new String[] { "question1", "answer1", "question2", "answer2" })
					account.addProperty(key, text(q, key));
			}
			r.addProperty("code", account == null ? "201" : "200");
		} else if ("RLM".equals(cmd)) {
			long now = System.currentTimeMillis();
			store(text(q, "id6d"), text(q, "guest_id"), "4", text(q, "remark"), now, text(q, "markid"));
			if (pendingLeaveTalks.containsKey(text(q, "guest_id")))
				pendingLeaveTalks.get(text(q, "guest_id")).removeAll(Arrays.asList(text(q, "talk_id").split(",")));
			r.addProperty("status_code", "200");
			JsonObject details = new JsonObject();
			details.addProperty("time", String.valueOf(now));
			details.addProperty("markid", text(q, "markid"));
			r.add("details", details);
		} else if ("UORI".equals(cmd)) {
			JsonObject visitor = find(data.visitors, "guestId", text(q, "guestId"));
			if (visitor != null)
				visitor.addProperty("name", text(q, "name"));
			r.addProperty("result", visitor == null ? "0" : "1");
		} else if ("IVT".equals(cmd)) {
			JsonObject visitor = find(data.visitors, "guestId", text(q, "guestId"));
			if (visitor != null)
				visitor.addProperty("status", "3");
			r.addProperty("code", visitor == null ? "1" : "0");
			r.addProperty("guestId", text(q, "guestId"));
		} else if ("VDT".equals(cmd)) {
			JsonObject item = find(data.news, "dtid", text(q, "dtid"));
			if (item == null)
				return;
			for (Map.Entry<String, JsonElement> field : news(item).entrySet())
				r.add(field.getKey(), field.getValue());
		} else if ("EDT".equals(cmd)) {
			// the review joins the item's comments, which VDT gives
			JsonObject item = find(data.news, "dtid", text(q, "dtid"));
			JsonObject review = new JsonObject();
			review.addProperty("id", String.valueOf(PACKET_IDS.incrementAndGet()));
			for (String key : new String[] { "dtid", "userid", "evaluation", "markid" })
				review.addProperty(key, text(q, key));
			review.addProperty("time", System.currentTimeMillis());
			review.addProperty("headimg", text(find(data.users, "userid", text(q, "userid")), "headimg"));
			if (item != null)
				item.getAsJsonArray("comment").add(review);
			r.addProperty("status_code", item == null ? "7002" : "7001");
			JsonObject details = info(item == null ? "产品不存在" : "评价成功");
			details.addProperty("evaluationid", text(review, "id"));
			details.addProperty("markid", text(q, "markid"));
			r.add("details", details);
		} else if ("ISWH".equals(cmd)) {
			// ISWO to the agent handing the visitor on: code "0" when the chosen colleague exists; guestId leaves the talk
			r.addProperty("cmd", "ISWO");
			r.addProperty("code", find(data.accounts, "userid", text(q, "did")) == null ? "1" : "0");
			r.addProperty("guestId", text(q, "guest_id"));
		} else {
			return; // STE, CLM, SUI, RQST (the app maps no reply to it), ...: the receipt is the whole answer
		}
		c.send(r);
	}

	/** One frame: its length (int32 big-endian), then a MessageProto.Message whose packageId is the body's packetId. */
	static void write(DataOutputStream out, JsonElement body) throws IOException {
		String json = body.toString();
		byte[] bytes = MessageProto.Message.newBuilder()
				.setProtocol(1)
				.setPackageId(text(first(body), "packetId"))
				.setBody(json)
				.setBodyLength(json.getBytes(StandardCharsets.UTF_8).length)
				.build().toByteArray();
		out.writeInt(bytes.length);
		out.write(bytes);
		out.flush();
	}

	/** The account's contacts: its friends (personal) and companies. */
	private JsonObject cot(JsonObject account) {
		JsonObject r = data("COT");
		JsonArray companies = new JsonArray();
		if (account != null) {
			for (JsonElement id : account.getAsJsonArray("companies")) {
				JsonObject company = find(data.companies, "company_id", id.getAsString());
				if (company != null)
					companies.add(company(company));
			}
		}
		r.add("personal", account == null ? new JsonArray() : users(account.getAsJsonArray("friends")));
		r.add("company", companies);
		return r;
	}

	/** A news item as PDT and VDT carry it: the image map {name: url} as JSON text ("" for none). */
	private static JsonObject news(JsonObject item) {
		JsonObject copy = item.deepCopy();
		copy.addProperty("image", text(item, "image"));
		return copy;
	}

	private static JsonObject info(String info) {
		JsonObject detail = new JsonObject();
		detail.addProperty("info", info);
		return detail;
	}

	/** A company as Company rows and the QCOM detail read it (company_note and note). */
	private static JsonObject company(JsonObject company) {
		JsonObject copy = company.deepCopy();
		copy.remove("staff");
		copy.addProperty("note", text(company, "company_note"));
		return copy;
	}

	private JsonArray users(JsonArray userids) {
		JsonArray list = new JsonArray();
		for (JsonElement id : userids) {
			JsonObject user = find(data.users, "userid", id.getAsString());
			if (user != null)
				list.add(user.deepCopy());
		}
		return list;
	}

	private static void remove(JsonArray array, String value) {
		for (int i = 0; i < array.size(); i++) {
			if (array.get(i).getAsString().equals(value)) {
				array.remove(i);
				return;
			}
		}
	}

	/** LGC's detail: the groups and temporary groups that have this user as a member. */
	private JsonObject groupsOf(String userid) {
		JsonArray groupInfo = new JsonArray();
		JsonArray tempGroups = new JsonArray();
		for (JsonElement e : data.groups) {
			JsonObject group = e.getAsJsonObject();
			if (!holds(group.getAsJsonArray("members"), userid))
				continue;
			boolean temp = group.get("temp").getAsBoolean();
			JsonArray members = new JsonArray();
			for (JsonElement u : users(group.getAsJsonArray("members"))) {
				JsonObject user = u.getAsJsonObject();
				JsonObject member = new JsonObject();
				member.addProperty("user_id", text(user, "userid"));
				member.addProperty(temp ? "user_name" : "nickname", text(user, "nickname"));
				member.addProperty("company_id", text(user, "companyid"));
				if (!temp)
					member.addProperty("account", text(user, "account"));
				members.add(member);
			}
			JsonObject out = new JsonObject();
			if (temp) {
				out.addProperty("temp_group_id", text(group, "group_id"));
				out.addProperty("temp_group_name", text(group, "group_name"));
				out.addProperty("temp_group_cratetime", text(group, "create_time"));
				out.add("temp_group_Members", members);
				tempGroups.add(out);
			} else {
				out.addProperty("group_id", text(group, "group_id"));
				out.addProperty("group_name", text(group, "group_name"));
				out.add("group_members", members);
				groupInfo.add(out);
			}
		}
		JsonObject detail = new JsonObject();
		detail.add("group_info", groupInfo);
		detail.add("temp_chat_group", tempGroups);
		return detail;
	}
}
