/*
 * Construction loads a PKCS12 key store that a single keytool run writes for every instance in the
 * JVM, builds a TLS context from it and starts the server on a free loopback port, so tests read
 * getPort and getCertificate once it is built. handle records a request that carries an
 * Authorization header before checking it, and answers a missing or wrong Basic password with 401.
 * Only then does it choose the reply by the last path segment and the query parameters. answer
 * waits delayMs before every reply, 401 and 404 included.
 */
package com.jalreto.stubs.https;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the HTTPS gateways of the PBX's controller, which can't be had here: the call-back
 * gateway (client_contact.cgi), the SIM change of the controller (cc.cgi) and of the mobility
 * server (mts/changesim), and the provisioning files. A JDK HttpsServer on 127.0.0.1 with a
 * self-signed certificate that keytool makes at its first start. It asks for the basic
 * credentials of its users, answers each request from what the request holds and keeps the
 * requests that carry them. Provisioning files asked for with a key are sent encrypted line by line, as
 * AastraCrypt decrypts them. As an old controller it answers every request with its HTML page.
 */
public final class GatewayServer implements HttpHandler {

	private static final char[] STORE_PASSWORD = "gateway".toCharArray();

	private static File keyStoreFile;

	private final HttpsServer server;

	private final KeyStore keyStore;

	/** User name → password. */
	public final Map<String, String> users = new ConcurrentHashMap<String, String>();

	/** Provisioning file name → its clear text. */
	public final Map<String, String> files = new ConcurrentHashMap<String, String>();

	/** Path and query of each request that carried credentials. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public volatile boolean oldController;

	/** How long each answer waits, in ms. */
	public volatile long delayMs;

	public GatewayServer() throws Exception {
		keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(makeKeyStore());
		keyStore.load(in, STORE_PASSWORD);
		in.close();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, STORE_PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this);
		server.start();
	}

	private static synchronized File makeKeyStore() throws Exception {
		if (keyStoreFile == null) {
			File file = File.createTempFile("gateway", ".p12");
			file.delete();
			file.deleteOnExit();
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "gateway", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext",
					"SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
					"-storepass", new String(STORE_PASSWORD)).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			keyStoreFile = file;
		}
		return keyStoreFile;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The server's certificate, DER encoded: the controller's CA.crt. */
	public byte[] getCertificate() throws GeneralSecurityException {
		return keyStore.getCertificate("gateway").getEncoded();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null) {
			requests.add(path + "?" + query);
		}
		String[] credentials = authorization == null || !authorization.startsWith("Basic ") ? new String[0]
				: new String(Base64.getDecoder().decode(authorization.substring(6)), "UTF-8").split(":", 2);
		if (credentials.length < 2 || !credentials[1].equals(users.get(credentials[0]))) {
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"gateway\"");
			answer(exchange, 401, "Unauthorized");
			return;
		}
		Map<String, String> parameters = new HashMap<String, String>();
		for (String parameter : String.valueOf(query).split("&")) {
			String[] pair = parameter.split("=", 2);
			parameters.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		String gsm = String.valueOf(parameters.get("gsm"));
		String newNumber = String.valueOf(parameters.get("newphonenum"));
		if (oldController) {
			answer(exchange, 200, "<!DOCTYPE html>\n<html><body>Controller</body></html>\n");
		} else if (name.equals("client_contact.cgi") && "initiate_callback".equals(parameters.get("action"))) {
			answer(exchange, isUser(parameters) ? 200 : 403,
					message(isUser(parameters) ? "Call-back to " + parameters.get("target") + " started" : "Unknown user"));
		} else if (name.equals("cc.cgi") && "s_gsm".equals(parameters.get("action"))) {
			answer(exchange, 200, message(!isUser(parameters) ? "Unknown user"
					: gsm.matches("\\+?[0-9]+") ? "GSM number " + gsm + " set successfully" : "Invalid GSM number"));
		} else if (path.endsWith("/mts/changesim")) {
			answer(exchange, 200, message(newNumber.matches("[0-9]+") ? "Phone number " + newNumber
					+ " changed successfully" : "Invalid phone number"));
		} else if (files.containsKey(name)) {
			answer(exchange, 200, parameters.containsKey("pkey") ? encrypt(files.get(name), parameters.get("pkey"))
					: files.get(name));
		} else {
			answer(exchange, 404, "Not found");
		}
	}

	private void answer(HttpExchange exchange, int status, String body) throws IOException {
		try {
			Thread.sleep(delayMs);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private boolean isUser(Map<String, String> parameters) {
		String password = users.get(String.valueOf(parameters.get("user")));
		return password != null && (!parameters.containsKey("pw") || md5Hex(password).equals(parameters.get("pw")));
	}

	private static String message(String text) {
		return "<response>\n<message>" + text + "</message>\n</response>\n";
	}

	private static String md5Hex(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Each line as Base64 of a random IV and its AES/CBC cipher text under SHA-256(key)[0..16]. */
	private static String encrypt(String text, String key) throws IOException {
		StringBuilder lines = new StringBuilder();
		try {
			SecretKeySpec aesKey = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16), "AES");
			for (String line : text.split("\n")) {
				byte[] iv = new byte[16];
				new SecureRandom().nextBytes(iv);
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
				byte[] data = cipher.doFinal(line.getBytes("UTF-8"));
				byte[] ivAndData = Arrays.copyOf(iv, 16 + data.length);
				System.arraycopy(data, 0, ivAndData, 16, data.length);
				lines.append(Base64.getEncoder().encodeToString(ivAndData)).append('\n');
			}
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		return lines.toString();
	}
}
