// Replacement for the app's school servers (HTTP and the UDP push server), for tests and local runs.
package cn.dallator.xxt2.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Speaks the app's wire format: the action and the common params (time, code, crc) in the query, the fields as a
 * JSON body (POST) or in the query (GET, upload, download), uploads as the raw body; replies are JSON.
 * Requests reach it under every host name the code uses through the JVM's HTTP proxy setting (see the README), so
 * it routes on the ac= action, case-insensitively, and on the path where a request has no action.
 */
public class StubServer {

	/** Salt of the request crc, as the params that the modules use spell it. */
	static final String CRC_SALT = "CRC_SALT_PLACEHOLDER";
	/** The code of a reply to a request whose crc does not match (the app's "token timeout"). */
	static final int TOKEN_TIMEOUT = -2;
	/** The code of a reply to an identity whose account has logged in on another device. */
	static final int LOGIN_ELSEWHERE = -18;

	public interface Action {
		Object handle(Request request) throws Exception;
	}

	/** Returned by an action that has written its own reply through request.exchange (status, headers). */
	public static final Object SENT = new Object();

	/** One request: its action, its fields (query and JSON body together) and its raw body. */
	public static class Request {
		public String action;
		public String path;
		public final JsonObject fields = new JsonObject();
		public byte[] body;
		public HttpExchange exchange;

		public String get(String name) {
			for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
				if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isJsonNull()) {
					return e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
				}
			}
			return null;
		}
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	public final Store store;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private HttpServer http;
	private int port;
	/** The UDP push server on the same port number (the identities' Pushserver). */
	public PushServer push;

	public StubServer(Store store) {
		this.store = store;
		LoginActions.register(this);
		HomeActions.register(this);
		MessageActions.register(this);
		ChatActions.register(this);
		ContactActions.register(this);
		VoteActions.register(this);
		SchoolActions.register(this);
		DailyActions.register(this);
		SettingActions.register(this);
		VideoActions.register(this);
		MapActions.register(this);
	}

	/** Registers the handler of an action (e.g. "authenticate") or of a path without an action (e.g. "/adv"). */
	public void on(String actionOrPath, Action action) {
		actions.put(actionOrPath.toLowerCase(Locale.ROOT), action);
	}

	public StubServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		this.port = http.getAddress().getPort();
		push = new PushServer(store, this.port);
		return this;
	}

	public void stop() {
		push.stop();
		http.stop(0);
	}

	public int port() {
		return port;
	}

	/** The address the identities' service URLs point at: this server. */
	public String baseUrl() {
		return "http://localhost:" + port + "/";
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] reply;
		String type = "application/json; charset=UTF-8";
		try {
			Request request = parse(exchange);
			Action action = actions.get(request.action != null ? request.action : request.path.toLowerCase(Locale.ROOT));
			Object result;
			if (!crcMatches(exchange.getRequestURI().getRawQuery())) {
				result = result(TOKEN_TIMEOUT, "token timeout");
			} else if (store.isLoggedInElsewhere(request.get("code"))) {
				result = result(LOGIN_ELSEWHERE, "您的账号已在其他地方登录");
			} else if (action == null) {
				result = result(-1, "unknown action " + (request.action != null ? request.action : request.path));
			} else {
				result = action.handle(request);
			}
			if (result == SENT) {
				return;
			}
			if (result instanceof byte[]) {
				reply = (byte[]) result;
				type = "application/octet-stream";
			} else if (result instanceof String) {
				reply = ((String) result).getBytes(StandardCharsets.UTF_8);
				type = "text/xml; charset=UTF-8";
			} else {
				reply = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = GSON.toJson(result(-1, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static Request parse(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.exchange = exchange;
		URI uri = exchange.getRequestURI();
		request.path = uri.getPath();
		String query = uri.getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					request.fields.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		request.body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.contains("json") && request.body.length > 0) {
			JsonElement body = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8));
			if (body.isJsonObject()) {
				for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
					request.fields.add(e.getKey(), e.getValue());
				}
			}
		}
		String ac = request.get("ac");
		request.action = ac == null ? null : ac.toLowerCase(Locale.ROOT);
		return request;
	}

	/** crc = MD5(lower(the text after the action's "=") + code + time + salt); requests without crc pass. */
	static boolean crcMatches(String rawQuery) throws Exception {
		if (rawQuery == null || !rawQuery.contains("crc=")) {
			return true;
		}
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		int common = rawQuery.indexOf("time=");
		String[] parts = (common > 0 ? rawQuery.substring(0, common - 1) : "").split("=");
		String action = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "";
		return md5(action.toLowerCase() + q.get("code") + q.get("time") + CRC_SALT).equals(q.get("crc"));
	}

	public static JsonObject result(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("Result", code);
		o.addProperty("Message", message);
		return o;
	}

	public static JsonObject ok() {
		return result(0, "");
	}

	public static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Starts the server on the port given (default: the stub.port property, else 18090) until killed. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 18090);
		StubServer server = new StubServer(Store.load()).start(port);
		System.out.println("stub server listening on " + server.baseUrl());
		Thread.currentThread().join();
	}
}
