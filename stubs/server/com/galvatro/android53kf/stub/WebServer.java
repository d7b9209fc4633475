/*
 * Stands in for the plain HTTP hosts that the code names on port 80 (upload, files and images,
 * history pages, account services; stubs/hosts points them all here). It serves back every file
 * stored in it by name, and each stand-in job adds its own pages with context().
 */
package com.galvatro.android53kf.stub;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebServer {

	public static final int DEFAULT_PORT = 80;

	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final int port;
	private HttpServer server;

	public WebServer() {
		this(DEFAULT_PORT);
	}

	public WebServer(int port) {
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath().substring(1));
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null)
					out.write(body);
			}
		});
		server.start();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	/** Adds a page: requests whose path starts with this one go to the handler. */
	public void context(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	/** Stores a file, served back at /name. */
	public void put(String name, byte[] content) {
		files.put(name, content);
	}

	public byte[] get(String name) {
		return files.get(name);
	}
}
