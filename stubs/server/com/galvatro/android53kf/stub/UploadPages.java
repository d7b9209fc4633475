/*
 * Stands in for the upload pages at upload.example that the chat screen posts its pictures and
 * voice clips to (ChatMsgAdapter through log.Utils.upload): /upload/img and /upload/file take a
 * multipart/form-data POST with one part "file", store the file in the WebServer, which serves it
 * back at /files/<savename>, and answer with the JSON fields the adapter reads (picture:
 * originPath, thumbPath, name, size; voice: name, savename, size, path, url, amrname, amrurl).
 * The 我 tab sends a new avatar to /upload/file too and reads fileName, the image's address; the
 * profile (SetMyselfInformation) sends it to upload.helpdesk.example/upload.jsp, whose fileName is
 * an address under img.helpdesk.example (both hosts are this WebServer).
 */
package com.galvatro.android53kf.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadPages {

	private static final String HOST = "http://upload.example/";
	private static final AtomicInteger COUNT = new AtomicInteger();

	public static void install(final WebServer web) {
		web.context("/upload/img", exchange -> {
			String[] stored = store(web, exchange);
			if (stored == null)
				return;
			JsonObject answer = new JsonObject();
			answer.addProperty("originPath", HOST + stored[0]);
			answer.addProperty("thumbPath", HOST + stored[0]);
			answer.addProperty("name", stored[1]);
			answer.addProperty("size", stored[2]);
			reply(exchange, 200, answer.toString());
		});
		web.context("/upload/file", exchange -> {
			String[] stored = store(web, exchange);
			if (stored == null)
				return;
			String savename = stored[0].substring("files/".length());
			JsonObject answer = new JsonObject();
			answer.addProperty("name", stored[1]);
			answer.addProperty("savename", savename);
			answer.addProperty("size", stored[2]);
			answer.addProperty("path", stored[0]);
			answer.addProperty("url", HOST + stored[0]);
			answer.addProperty("amrname", savename);
			answer.addProperty("amrurl", HOST + stored[0]);
			answer.addProperty("fileName", "http://image.example/" + stored[0]);
			reply(exchange, 200, answer.toString());
		});
		web.context("/upload.jsp", exchange -> {
			String[] stored = store(web, exchange);
			if (stored == null)
				return;
			JsonObject answer = new JsonObject();
			answer.addProperty("fileName", "http://img.helpdesk.example/" + stored[0]);
			reply(exchange, 200, answer.toString());
		});
	}

	/**
	 * Stores the part "file" of the request under files/<n>-<filename>; returns that path, the
	 * filename and the size, or null after answering 400 to a request without such a part.
	 */
	private static String[] store(WebServer web, HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		// ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = b < 0 ? -1 : text.indexOf("name=\"file\"");
		int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
		int end = start < 0 ? -1 : text.indexOf("\r\n--" + type.substring(b + 9), start + 4);
		int f = part < 0 ? -1 : text.indexOf("filename=\"", part);
		if (end < 0 || f < 0 || f > start) {
			reply(exchange, 400, "");
			return null;
		}
		String filename = new String(text.substring(f + 10, text.indexOf('"', f + 10)).getBytes(StandardCharsets.ISO_8859_1),
				StandardCharsets.UTF_8);
		byte[] content = Arrays.copyOfRange(body, start + 4, end);
		String path = "files/" + COUNT.incrementAndGet() + "-" + filename;
		web.put(path, content);
		return new String[] { path, filename, String.valueOf(content.length) };
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
