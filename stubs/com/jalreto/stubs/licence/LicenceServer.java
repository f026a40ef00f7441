/*
 * Every request is logged by its raw query, which is null when the URL has none, and answered 403,
 * whatever its path or method.
 */
package com.jalreto.stubs.licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the licence server, which can't be had here. It listens on 127.0.0.1 and refuses
 * every key (403 "refused"); it keeps the queries it got.
 */
public final class LicenceServer implements HttpHandler {

	private final HttpServer server;

	public final List<String> queries = new CopyOnWriteArrayList<String>();

	public LicenceServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The URL that the client's licence server setting takes. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/activate";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		queries.add(exchange.getRequestURI().getRawQuery());
		byte[] body = "refused".getBytes("UTF-8");
		exchange.sendResponseHeaders(403, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public void stop() {
		server.stop(0);
	}
}
