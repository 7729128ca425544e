package com.leaf.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the assistant's agent service (api.ai v1, as its client library ai.api calls it):
 * POST <service url>query?v=...&sessionId=... with a bearer token and the AIRequest JSON ({query:
 * [text], resetContexts}) answers an AIResponse. The typed text is matched against the intents of
 * the seed's "ai_intents" ({id, name, action, phrases[], speech, display_text, display_images[]}):
 * a phrase contained in the text wins, else the intent sharing the most words (common words left out); none gives
 * the fallback intent. An intent's display_images (paths under the upload url) go out in the output
 * context "data" as its Data parameter, a JSON string {display_images: [urls]}.
 */
class AiApi {

	static void handle(HttpExchange ex) {
		try {
			JSONObject out;
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= "Bearer ".length()) {
				out = status(401, "unauthorized");
			} else if (ex.getRequestURI().getPath().endsWith("/query")) {
				JSONObject req = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
				JSONArray query = req.optJSONArray("query");
				String text = query == null || query.length() == 0 ? "" : query.getString(0);
				State s = CloudServer.state();
				synchronized (s) {
					out = answer(s, text, "http://" + ex.getRequestHeaders().getFirst("Host") + "/upload/");
				}
				out.put("sessionId", req.optString("sessionId"));
			} else {
				out = status(404, "not_found");
			}
			byte[] data = out.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, data.length);
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	static JSONObject status(int code, String errorType) throws Exception {
		return new JSONObject().put("id", UUID.randomUUID().toString())
				.put("status", new JSONObject().put("code", code).put("errorType", errorType));
	}

	/** words too common to tell intents apart */
	static final Set<String> COMMON = new HashSet<String>(Arrays.asList("a", "an", "the", "is", "are", "am", "be", "do", "does", "can", "i",
			"you", "we", "it", "me", "my", "our", "what", "when", "where", "which", "who", "how", "of", "to", "in", "on", "at", "for",
			"and", "or", "like", "this", "that", "there", "have", "has"));

	/** the meaningful words of the text */
	static Set<String> words(String s) {
		Set<String> out = new HashSet<String>(Arrays.asList(s.toLowerCase().replaceAll("[^a-z0-9 ]", " ").trim().split("\\s+")));
		out.removeAll(COMMON);
		return out;
	}

	static JSONObject answer(State s, String text, String uploadUrl) throws Exception {
		JSONObject best = null;
		int bestScore = 0;
		String lower = text.toLowerCase();
		for (JSONObject intent : s.table("ai_intents")) {
			JSONArray phrases = intent.getJSONArray("phrases");
			for (int i = 0; i < phrases.length(); i++) {
				String phrase = phrases.getString(i).toLowerCase();
				Set<String> common = words(phrase);
				common.retainAll(words(text));
				int score = lower.contains(phrase) ? 100 + phrase.length() : common.size();
				if (score > bestScore) {
					bestScore = score;
					best = intent;
				}
			}
		}
		JSONObject result = new JSONObject().put("source", "agent").put("resolvedQuery", text).put("actionIncomplete", false)
				.put("parameters", new JSONObject()).put("contexts", new JSONArray()).put("score", best == null ? 0 : 1);
		if (best == null) {
			result.put("action", "input.unknown").put("metadata", new JSONObject().put("intentId", "fallback").put("intentName", "Default Fallback Intent"))
					.put("fulfillment", new JSONObject().put("speech", "Sorry, I didn't get that. Could you say it again?"));
		} else {
			result.put("action", best.getString("action"))
					.put("metadata", new JSONObject().put("intentId", best.getString("id")).put("intentName", best.getString("name")))
					.put("fulfillment", new JSONObject().put("speech", best.getString("speech")).put("displayText", best.optString("display_text")));
			JSONArray images = best.optJSONArray("display_images");
			if (images != null && images.length() > 0) {
				JSONArray urls = new JSONArray();
				for (int i = 0; i < images.length(); i++) urls.put(uploadUrl + images.getString(i));
				JSONObject data = new JSONObject().put("display_images", urls);
				result.put("contexts", new JSONArray().put(new JSONObject().put("name", "data").put("lifespan", 1)
						.put("parameters", new JSONObject().put("Data", data.toString()))));
			}
		}
		return status(200, "success").put("result", result);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}
}
