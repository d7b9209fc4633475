/*
 * Stands in for the sign-in server at login.im.example:8081 (HTTP):
 * form POSTs with a cmd, answered as {"status_code", "detail":{...}} from the accounts that the
 * chat stand-in holds, so that an account registered here can sign in to the chat server too.
 * APY and FGT send a six-digit code (a test reads it with codeFor), VEF checks it, REG stores the
 * new account, PWD its new password, and LGN checks the password. The LGN reply points the app at
 * the chat stand-in and carries the agent's identity and rights under server_response.details.
 */
package com.galvatro.android53kf.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.galvatro.android53kf.stub.StubData.find;
import static com.galvatro.android53kf.stub.StubData.text;

/**
 * Every request on any path goes through the same chain: form decodes the URL-encoded body, handle
 * picks a reply by cmd while holding this object's lock, and answer writes the JSON with status
 * 200, so the status_code field alone tells success from failure. The codes map ties the commands
 * together, since APY and FGT store a code per account that VEF and REG later read. register
 * numbers a new user as 10001 plus the sizes of the accounts and users lists, and copies the
 * companyid of the first account. The LGN reply lists every account of the same company as a
 * worker in one department, group "1".
 */
public class SignInServer {

	public static final int DEFAULT_PORT = 8081;

	private final StubData data;
	private final int port;
	private final Map<String, String> codes = new HashMap<String, String>();
	/** The newest app that CVI names, and its file on the web stand-in (SettingsPages serves it). */
	public static final String APP_VERSION = "1.1", APP_FILE = "download/53kf-1.1.apk";
	/** FBK: "account: content" of each feedback sent. */
	private final List<String> feedback = new ArrayList<String>();
	private final Random random = new Random();
	private HttpServer server;

	public SignInServer(ChatServer chat) {
		this(chat, DEFAULT_PORT);
	}

	public SignInServer(ChatServer chat, int port) {
		this.data = chat.data();
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, handle(form(exchange))));
		server.start();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	/** The last code sent to this phone number, or null. */
	public synchronized String codeFor(String account) {
		return codes.get(account);
	}

	/** An account registered before the test began (a phone number for the forgotten password). */
	public void addAccount(String account, String password) {
		register(account, password, account);
	}

	/** The feedback sent (FBK), as "account: content". */
	public synchronized List<String> feedback() {
		return new ArrayList<String>(feedback);
	}

	private synchronized JsonObject handle(Map<String, String> form) {
		String account = form.getOrDefault("account", "");
		JsonObject known;
		synchronized (data) {
			known = find(data.accounts, "account", account);
		}
		switch (form.getOrDefault("cmd", "")) {
		case "LGN":
			if (known == null || !text(known, "password").equals(form.get("password")))
				return reply("4002", "账号或密码错误");
			return signedIn(known);
		case "APY":
		case "REA":
			if (known != null)
				return reply("2002", "该手机号已注册");
			return reply("2001", "验证码已发送：" + sendCode(account));
		case "FGT":
		case "REF":
			if (known == null)
				return reply("3002", "账号不存在");
			return reply("3001", "验证码已发送：" + sendCode(account));
		case "VEF":
			if (form.get("vefCode") != null && form.get("vefCode").equals(codes.get(account)))
				return reply("2101", "验证成功");
			return reply("2102", "验证码错误");
		case "REG":
			if (known != null || codes.get(account) == null)
				return reply("2202", "注册失败");
			register(account, form.getOrDefault("password", ""), form.getOrDefault("nickname", account));
			return reply("2201", "注册成功");
		case "PWD":
			if (known == null)
				return reply("3202", "账号不存在");
			synchronized (data) {
				known.addProperty("password", form.getOrDefault("password", ""));
			}
			return reply("3201", "密码修改成功");
		case "CVI":
			JsonObject version = reply("10000", "");
			version.getAsJsonObject("detail").addProperty("appVersion", APP_VERSION);
			version.getAsJsonObject("detail").addProperty("downloadUrl", APP_FILE);
			return version;
		case "FBK":
			if (known == null)
				return reply("2007", "账号不存在");
			feedback.add(account + ": " + form.getOrDefault("content", ""));
			return reply("2006", "感谢您的反馈");
		default:
			return reply("9999", "未知命令");
		}
	}

	private String sendCode(String account) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(account, code);
		return code;
	}

	private void register(String account, String password, String nickname) {
		synchronized (data) {
			String userid = String.valueOf(10001 + data.accounts.size() + data.users.size());
			JsonObject user = new JsonObject();
			user.addProperty("account", account);
			user.addProperty("password", password);
			user.addProperty("userid", userid);
			user.addProperty("nickname", nickname);
			user.addProperty("companyid", text(data.accounts.get(0).getAsJsonObject(), "companyid"));
			user.addProperty("role", "kefu");
			user.addProperty("sign_total", "0");
			user.add("friends", new JsonArray());
			user.add("companies", new JsonArray());
			data.accounts.add(user);
		}
	}

	private JsonObject signedIn(JsonObject account) {
		JsonObject answer = reply("4001", "登录成功");
		JsonObject detail = answer.getAsJsonObject("detail");
		detail.addProperty("serverAddress", "chat-server.example");
		detail.addProperty("port", String.valueOf(ChatServer.DEFAULT_PORT));
		detail.addProperty("token", Long.toHexString(random.nextLong()));

		JsonObject details = new JsonObject();
		details.addProperty("token", text(detail, "token"));
		details.addProperty("dynamic_status", "1");
		JsonObject modules = new JsonObject();
		modules.addProperty("kefu", "1");
		modules.addProperty("crm", "0");
		details.add("_module_", modules);
		details.addProperty("id6d", text(account, "userid"));
		details.addProperty("srvid", text(account, "userid"));
		details.addProperty("worker_id", text(account, "account"));
		details.addProperty("alias", "kf3.chatdesk.example");
		details.addProperty("company_id", text(account, "companyid"));
		// the agent's rights: see the website visitors, invite one to a chat
		details.addProperty("webvistorcheck_permission", text(account, "webvistorcheck_permission"));
		details.addProperty("permission", text(account, "permission"));
		JsonObject cdnMap = new JsonObject();
		cdnMap.addProperty("msgport", ChatServer.DEFAULT_PORT);
		cdnMap.addProperty("accport", AccServer.DEFAULT_PORT);
		JsonArray ips = new JsonArray();
		ips.add("127.0.0.1");
		cdnMap.add("ips", ips);
		details.add("cdnMap", cdnMap);
		JsonArray depts = new JsonArray();
		JsonArray workers = new JsonArray();
		synchronized (data) {
			for (int i = 0; i < data.accounts.size(); i++) {
				JsonObject other = data.accounts.get(i).getAsJsonObject();
				if (!text(other, "companyid").equals(text(account, "companyid")))
					continue;
				JsonObject worker = new JsonObject();
				worker.addProperty("id6d", text(other, "userid"));
				worker.addProperty("group_id", "1");
				worker.addProperty("worker_id", text(other, "account"));
				worker.addProperty("wname", text(other, "nickname"));
				workers.add(worker);
			}
		}
		JsonObject dept = new JsonObject();
		dept.addProperty("group_id", "1");
		dept.addProperty("group_name", "客服部");
		depts.add(dept);
		details.add("all_dept", depts);
		details.add("all_worker", workers);
		JsonObject serverResponse = new JsonObject();
		serverResponse.add("details", details);
		answer.add("server_response", serverResponse);
		return answer;
	}

	private static JsonObject reply(String statusCode, String info) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status_code", statusCode);
		JsonObject detail = new JsonObject();
		detail.addProperty("info", info);
		answer.add("detail", detail);
		return answer;
	}

	static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	static void answer(HttpExchange exchange, Object json) throws IOException {
		byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
