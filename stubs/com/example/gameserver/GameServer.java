// Stands in for the game's own servers: settings (www.game-settings.example), games catalog (games-catalog.example) and player progress (api.example:8080).
package com.example.gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
	// Paths relative to the project dir, where Maven runs.
	static final String DIR = "stubs/com/example/gameserver/";
	static final String KEY_STORE = "target/stub-server.p12";

	// Player id -> last posted record (JSON, with its update_code).
	static final Map<String, String> players = new ConcurrentHashMap<String, String>();
	static volatile String latestVersion;
	static boolean started;
	static Gson gson = new Gson();

	public static synchronized void start() throws Exception {
		if (started) return;
		InetAddress lo = InetAddress.getLoopbackAddress();
		SSLContext ssl = sslContext();

		HttpServer settings = HttpServer.create(new InetSocketAddress(lo, 80), 0);
		settings.createContext("/settings/", new FileHandler("/settings/"));
		settings.start();

		HttpsServer catalog = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
		catalog.setHttpsConfigurator(new HttpsConfigurator(ssl));
		catalog.createContext("/", new FileHandler("/"));
		catalog.start();

		HttpsServer api = HttpsServer.create(new InetSocketAddress(lo, 8080), 0);
		api.setHttpsConfigurator(new HttpsConfigurator(ssl));
		api.createContext("/players/", new PlayersHandler());
		api.start();
		started = true;
	}

	/** Forgets player records and the latest_version override. */
	public static void reset() {
		players.clear();
		latestVersion = null;
	}

	/** Serves this latest_version in googleplay.json instead of the file's (null: the file's). */
	public static void setLatestVersion(String version) {
		latestVersion = version;
	}

	// The JDK's TLS server breaks when Conscrypt is the first provider (Robolectric), so Conscrypt's
	// own SSLContext is used when it is installed, else SunJSSE's.
	static SSLContext sslContext() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
		FileInputStream in = new FileInputStream(KEY_STORE);
		try {
			ks.load(in, pass);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pass);
		Provider conscrypt = Security.getProvider("Conscrypt");
		SSLContext ctx = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static void sendJson(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** Serves the files beside this class: <prefix><name> -> DIR<name>. */
	static class FileHandler implements HttpHandler {
		String prefix;

		FileHandler(String prefix) {
			this.prefix = prefix;
		}

		public void handle(HttpExchange ex) throws IOException {
			String name = ex.getRequestURI().getPath().substring(prefix.length());
			File f = new File(DIR + name);
			if (!"GET".equals(ex.getRequestMethod()) || name.contains("..") || !f.isFile()) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			if (name.endsWith(".png")) {
				// Not image/png: on the JDK, URL.getContent() turns that type into an AWT image
				// source, where Android's gives the stream ImageUtil.loadBitmap reads.
				send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
				return;
			}
			String json = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			if (name.equals("googleplay.json") && latestVersion != null) {
				JsonObject o = gson.fromJson(json, JsonObject.class);
				o.addProperty("latest_version", latestVersion);
				json = o.toString();
			}
			sendJson(ex, json);
		}
	}

	/** /players/<id>: GET answers the stored record or post_required; POST stores under a new update_code. */
	static class PlayersHandler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			String id = ex.getRequestURI().getPath().substring("/players/".length());
			if ("GET".equals(ex.getRequestMethod())) {
				String record = players.get(id);
				sendJson(ex, record != null ? record : "{\"post_required\":true}");
			} else if ("POST".equals(ex.getRequestMethod())) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				JsonObject o = gson.fromJson(body, JsonObject.class);
				String code = UUID.randomUUID().toString();
				o.addProperty("update_code", code);
				players.put(id, o.toString());
				JsonObject res = new JsonObject();
				res.addProperty("update_code", code);
				sendJson(ex, res.toString());
			} else {
				send(ex, 405, "text/plain", new byte[0]);
			}
		}
	}
}
