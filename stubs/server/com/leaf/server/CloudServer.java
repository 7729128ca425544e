package com.leaf.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's cloud: /api/<area>/<name>.php answers as API.APIResponse reads it,
 * /upload/<folder>/<file> serves the upload store. State lives in memory, loaded from
 * stubs/server/seed.json (relative to the project directory) at start.
 *
 * CloudServer.start(8089) ... CloudServer.state() ... server.stop()
 */
public class CloudServer {

	public interface Endpoint {
		JSONObject call(State s, Request r) throws Exception;
	}

	private static class Route {
		boolean needsLogin;
		Endpoint endpoint;
	}

	public static final String SEED_PATH = "stubs/server/seed.json";
	/** an answer holding this key (byte[]) is sent as that file instead of JSON; holding false, as a 404 */
	static final String FILE = "file_bytes";
	/** files the seed's rows name, served under /upload/ beside what is uploaded */
	static final String UPLOAD_SEED_DIR = "stubs/server/uploads";

	private static final Map<String, Route> routes = new HashMap<String, Route>();
	private static CloudServer current;

	static {
		UserApi.register();
		GroupApi.register();
		HomeApi.register();
		ChatApi.register();
		EmergencyApi.register();
		ResidentApi.register();
		BarcodeApi.register();
		PlaceApi.register();
		GuestListApi.register();
		ProfileApi.register();
		NfcApi.register();
		CctvApi.register();
		BeaconApi.register();
		NewsApi.register();
		SipApi.register();
		MapApi.register();
		FacilityApi.register();
		SmartLockApi.register();
		SeasonPassApi.register();
		HouseApi.register();
		SettingsApi.register();
		CommunityApi.register();
		FriendApi.register();
		WalletApi.register();
		StoreApi.register();
		PushApi.register();
		CalendarApi.register();
		WallApi.register();
	}

	public final State state;
	/** while true, every connection is dropped unanswered, as when the server can't be reached */
	public volatile boolean unreachable;
	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	/** name is "area/name" without ".php"; needsLogin answers status 0 unless the session is the userid's */
	static void route(String name, boolean needsLogin, Endpoint endpoint) {
		Route r = new Route();
		r.needsLogin = needsLogin;
		r.endpoint = endpoint;
		routes.put(name, r);
	}

	public static synchronized CloudServer start(int port) throws Exception {
		if (current != null) current.stop();
		current = new CloudServer(port);
		return current;
	}

	/** the state of the running server */
	public static State state() {
		return current.state;
	}

	private CloudServer(int port) throws Exception {
		state = new State(SEED_PATH);
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this::handle);
		http.createContext("/ai/", AiApi::handle);
		http.setExecutor(executor);
		http.start();
		XmppServer.start(state);
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
		synchronized (CloudServer.class) {
			if (current == this) {
				current = null;
				XmppServer.stop();
			}
		}
	}

	public static JSONObject status(int code) throws Exception {
		return new JSONObject().put("status_code", code);
	}

	public static JSONObject error(int code, String message) throws Exception {
		return status(code).put("error", message);
	}

	private void handle(HttpExchange ex) throws IOException {
		if (unreachable) {
			ex.close();
			return;
		}
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/upload/")) {
				byte[] file;
				synchronized (state) {
					file = state.uploads.get(path.substring("/upload/".length()));
				}
				File seeded = new File(UPLOAD_SEED_DIR, path.substring("/upload/".length()));
				if (file == null && !path.contains("..") && seeded.isFile()) file = Files.readAllBytes(seeded.toPath());
				if (file == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					String type = URLConnection.guessContentTypeFromName(path);
					send(ex, 200, type == null ? "application/octet-stream" : type, file);
				}
			} else if (path.startsWith("/cctv/")) {
				CctvApi.serve(state, ex, path);
			} else if (path.startsWith("/api/") && path.endsWith(".php")) {
				String endpoint = path.substring("/api/".length(), path.length() - ".php".length());
				Request r = new Request(endpoint);
				r.host = ex.getRequestHeaders().getFirst("Host");
				String contentType = ex.getRequestHeaders().getFirst("Content-Type");
				if (contentType != null && contentType.startsWith("multipart/form-data")) {
					parseMultipart(r, body, contentType);
				} else {
					parseForm(r.params, new String(body, StandardCharsets.UTF_8));
				}
				if (ex.getRequestURI().getRawQuery() != null) parseForm(r.params, ex.getRequestURI().getRawQuery());
				JSONObject out;
				synchronized (state) {
					out = answer(r);
				}
				if (out.opt(FILE) instanceof byte[]) send(ex, 200, "application/octet-stream", (byte[]) out.opt(FILE));
				else if (out.has(FILE)) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
			} else if (CloudPages.PAGES.contains(path)) {
				CloudPages.serve(state, ex, path, body);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** answers a request that came inside another one (user/refresh-all carries several) */
	static JSONObject forward(Request r) throws Exception {
		return current.answer(r);
	}

	private JSONObject answer(Request r) throws Exception {
		state.requests.add(new JSONObject().put("endpoint", r.endpoint).put("params", new JSONObject(r.params)));

		Integer sessionUser = state.sessions.get(r.param("sessionid"));
		if (sessionUser != null && sessionUser == r.intParam("userid")) {
			r.user = state.user(sessionUser);
		}

		Route route = routes.get(r.endpoint);
		if (route == null) {
			System.err.println("CloudServer: no endpoint " + r.endpoint + ".php");
			return error(-1, "Unknown request " + r.endpoint);
		}
		if (route.needsLogin && r.user == null) {
			return error(0, "Please log in again.");
		}
		return route.endpoint.call(state, r);
	}

	static void parseForm(Map<String, String> params, String form) {
		for (String pair : form.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(key), decode(value));
		}
	}

	/** some values reach the server unencoded; those are taken as they are */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void parseMultipart(Request r, byte[] body, String contentType) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!bm.find()) return;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2;
			int next = indexOf(body, delim, start);
			int hend = indexOf(body, headerEnd, start);
			if (next < 0 || hend < 0) break;
			String headers = new String(body, start, hend - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, hend + 4, next - 2);
			String name = headerValue(headers, "name");
			String filename = headerValue(headers, "filename");
			if (filename == null) {
				r.params.put(name, new String(data, StandardCharsets.UTF_8));
			} else {
				Request.Upload u = new Request.Upload();
				u.name = name;
				u.filename = filename;
				Matcher ct = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(headers);
				u.contentType = ct.find() ? ct.group(1) : "application/octet-stream";
				u.data = data;
				r.files.add(u);
			}
			pos = next;
		}
	}

	private static String headerValue(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}
}
