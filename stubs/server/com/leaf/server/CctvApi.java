package com.leaf.server;

import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cameras: the list of user/get-cctv.php (the seed's "cameras" of the user's groups), and the
 * cameras themselves under /cctv/: "<name>.mjpg" streams the seeded JPEG frames
 * stubs/server/cctv/<name>-<n>.jpg over and over as multipart/x-mixed-replace, "<name>.jpg" is a
 * snapshot, the frame of the current second. A camera with "cred" (Base64 of "user:pass") asks
 * for it as Basic authorization.
 */
class CctvApi {

	static final String FRAMES = "stubs/server/cctv";

	static void register() {
		route("user/get-cctv", true, CctvApi::getCctv);
	}

	static JSONObject getCctv(State s, Request r) throws Exception {
		return status(1).put("array", cameras(s, r, s.groupIdsOf(r.userid())));
	}

	/** the cameras of the groups as CameraSource.fromJsonObject reads them; a url without a scheme is on this server */
	static JSONArray cameras(State s, Request r, List<Integer> gids) throws Exception {
		JSONArray cameras = new JSONArray();
		for (JSONObject c : s.cameras) {
			if (!gids.contains(c.getInt("groupid"))) continue;
			JSONObject o = new JSONObject(c.toString()).put("groupname", s.group(c.getInt("groupid")).getString("gname"));
			if (!o.getString("url").contains("://")) o.put("url", "http://" + r.host + "/" + o.getString("url"));
			cameras.put(o);
		}
		return cameras;
	}

	/** serves /cctv/<name>.jpg and /cctv/<name>.mjpg */
	static void serve(State s, HttpExchange ex, String path) throws IOException {
		String file = path.substring("/cctv/".length());
		String name = file.replaceAll("\\.[a-z]+$", "");
		List<byte[]> frames = new ArrayList<byte[]>();
		File[] files = new File(FRAMES).listFiles((dir, f) -> f.matches(name + "-[0-9]+\\.jpg"));
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) frames.add(Files.readAllBytes(f.toPath()));
		}
		String cred = null;
		synchronized (s) {
			for (JSONObject c : s.cameras) {
				if (c.optString("url").endsWith("cctv/" + file)) cred = c.optString("cred");
			}
		}
		if (frames.isEmpty()) {
			send(ex, 404, "text/plain", "no such camera".getBytes(StandardCharsets.UTF_8));
		} else if (cred != null && cred.length() > 0 && !("Basic " + cred).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
			send(ex, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
		} else if (file.endsWith(".jpg")) {
			send(ex, 200, "image/jpeg", frames.get((int) (System.currentTimeMillis() / 1000 % frames.size())));
		} else {
			ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = ex.getResponseBody()) {
				for (int i = 0; ; i++) {
					byte[] jpeg = frames.get(i % frames.size());
					out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					out.write(jpeg);
					out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
					out.flush();
					Thread.sleep(200);
				}
			} catch (IOException | InterruptedException e) {
				// the viewer went away, or the server stops
			}
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}
}
