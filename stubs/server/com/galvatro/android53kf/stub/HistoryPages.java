/*
 * Stands in for the web chat-history pages of the agent's site (http://<alias>/impl/, the LGN
 * alias kf3.chatdesk.example, on the WebServer): mobile_chat_msg.php lists the conversations, one
 * for each visitor who talked, filtered by the search form's parameters and cut into pages;
 * mobile_chat_gmsg.php gives one visitor's transcript page by page. Both answer from the chat
 * stand-in's visitor list and stored messages, rendered as the web shows them (HTML text,
 * pictures as <img> tags).
 */
package com.galvatro.android53kf.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.galvatro.android53kf.stub.StubData.find;
import static com.galvatro.android53kf.stub.StubData.text;

public class HistoryPages {

	/** Conversations, or transcript lines, a page. */
	public static final int PAGE_SIZE = 10;

	public static void install(WebServer web, final ChatServer chat) {
		web.context("/impl/mobile_chat_msg.php", exchange -> answer(exchange, list(chat, SignInServer.form(exchange))));
		web.context("/impl/mobile_chat_gmsg.php", exchange -> answer(exchange, transcript(chat, SignInServer.form(exchange))));
	}

	/** {count, list[guest_name, guest_id, talk_time, se, chat_time, thid]}, newest first. */
	private static JsonObject list(ChatServer chat, Map<String, String> form) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		StubData data = chat.data();
		synchronized (chat) {
			for (JsonElement e : data.visitors) {
				JsonObject visitor = e.getAsJsonObject();
				List<JsonObject> talk = chat.conversation(text(visitor, "guestId"));
				if (!talk.isEmpty() && matches(data, visitor, talk, form))
					rows.add(row(visitor, talk));
			}
		}
		rows.sort((a, b) -> Long.compare(Long.parseLong(text(b, "thid")), Long.parseLong(text(a, "thid"))));
		int page = Integer.parseInt(value(form, "page", "1"));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++)
			list.add(rows.get(i));
		JsonObject answer = new JsonObject();
		answer.addProperty("count", String.valueOf(rows.size()));
		answer.add("list", list);
		return answer;
	}

	/** The search form: dates of the first message, department, job number, customer, IP, source, content. */
	private static boolean matches(StubData data, JsonObject visitor, List<JsonObject> talk, Map<String, String> form) {
		String day = day(time(talk.get(0)));
		String worker = "";
		String content = "";
		for (JsonObject message : talk) {
			if (find(data.accounts, "userid", text(message, "sid")) != null)
				worker = text(message, "sid");
			else if (find(data.accounts, "userid", text(message, "did")) != null)
				worker = text(message, "did");
			content += text(message, "msg") + "\n";
		}
		String depart = value(form, "depart", "0");
		String wkid6d = value(form, "wkid6d", "0");
		return day.compareTo(value(form, "starttime", day)) >= 0 && day.compareTo(value(form, "endtime", day)) <= 0
				// the sign-in stand-in puts every worker in department "1"
				&& ("0".equals(depart) || "1".equals(depart) && worker.length() > 0)
				&& ("0".equals(wkid6d) || wkid6d.equals(worker))
				&& text(visitor, "name").contains(value(form, "guestname", ""))
				&& text(visitor, "guestId").contains(value(form, "guestno", ""))
				&& text(visitor, "ip").startsWith(value(form, "guestip", ""))
				&& text(visitor, "from").contains(value(form, "guestref1", ""))
				&& content.contains(value(form, "guestcon", ""));
	}

	private static JsonObject row(JsonObject visitor, List<JsonObject> talk) {
		long first = time(talk.get(0));
		long seconds = (time(talk.get(talk.size() - 1)) - first) / 1000;
		JsonObject row = new JsonObject();
		row.addProperty("guest_name", text(visitor, "name"));
		row.addProperty("guest_id", text(visitor, "guestId"));
		row.addProperty("talk_time", stamp(first));
		row.addProperty("se", text(visitor, "from"));
		row.addProperty("chat_time", String.format("%02d:%02d", seconds / 60, seconds % 60));
		row.addProperty("thid", String.valueOf(first));
		return row;
	}

	/**
	 * {curname, count, <thid>: {list[msg, type g|p, wname, worker_id, talk_id, msg_time, id]}}: one
	 * talk a visitor, its id the time of its first message, its lines oldest first.
	 */
	private static JsonObject transcript(ChatServer chat, Map<String, String> form) {
		String guestId = value(form, "guestid", "");
		StubData data = chat.data();
		List<JsonObject> talk = chat.conversation(guestId);
		int page = Integer.parseInt(value(form, "page", "1"));
		JsonObject answer = new JsonObject();
		answer.addProperty("curname", text(find(data.visitors, "guestId", guestId), "name"));
		answer.addProperty("count", String.valueOf(talk.size()));
		if (talk.isEmpty())
			return answer;
		String thid = String.valueOf(time(talk.get(0)));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(talk.size(), page * PAGE_SIZE); i++) {
			JsonObject message = talk.get(i);
			boolean guest = guestId.equals(text(message, "sid"));
			JsonObject worker = find(data.users, "userid", text(message, guest ? "did" : "sid"));
			JsonObject line = new JsonObject();
			line.addProperty("msg", html(message));
			line.addProperty("type", guest ? "g" : "p");
			line.addProperty("wname", text(worker, "nickname"));
			line.addProperty("worker_id", text(message, guest ? "did" : "sid"));
			line.addProperty("talk_id", thid);
			line.addProperty("msg_time", stamp(time(message)));
			line.addProperty("id", "msg_" + (i + 1));
			list.add(line);
		}
		JsonObject talkLines = new JsonObject();
		talkLines.add("list", list);
		answer.add(thid, talkLines);
		return answer;
	}

	/** The text escaped; a picture ([IMG]url[/IMG] from the app) as an img tag. */
	private static String html(JsonObject message) {
		String msg = text(message, "msg");
		if (msg.startsWith("[IMG]"))
			return "<img src=\"" + msg.replace("[IMG]", "").replace("[/IMG]", "") + "\" border=\"0\">";
		return msg.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static long time(JsonObject message) {
		return message.get("time").getAsLong();
	}

	private static String stamp(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private static String day(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	private static String value(Map<String, String> form, String key, String otherwise) {
		String value = form.get(key);
		return value == null ? otherwise : value;
	}

	private static void answer(HttpExchange exchange, JsonObject answer) throws IOException {
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
