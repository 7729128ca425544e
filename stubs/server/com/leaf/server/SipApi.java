package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * App-to-app calls (sip/*): SIPOutActivity's make, both sides' respond (callback, hangup, visitor
 * entry), the polling fallback refresh-call, the callee's check, and the call log report. Calls
 * are kept in the "sip_calls" table ({cid, from, to, state, connected, registered, buttonpressed,
 * reason, pending: {userid: [pushjson]}}), log reports in "sip_logs". A user's SIP address comes
 * from the sipcred of their settings (Base64 of JSON whose fields are Base64).
 */
class SipApi {

	static void register() {
		route("sip/make", true, SipApi::make);
		route("sip/respond", true, SipApi::respond);
		route("sip/refresh-call", true, SipApi::refreshCall);
		route("sip/check", true, SipApi::check);
		route("sip/log", true, SipApi::log);
	}

	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	static String unb64(String s) {
		return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
	}

	/** the user's SIP address ("3@localhost"), or null when they have no SIP account */
	static String sipAddress(JSONObject u) throws Exception {
		JSONObject settings = u == null ? null : u.optJSONObject("settings");
		if (settings == null || settings.optString("sipcred").length() == 0) return null;
		return unb64(new JSONObject(unb64(settings.getString("sipcred"))).getString("sipaddr"));
	}

	static JSONObject call(State s, String cid) throws Exception {
		return State.find(s.table("sip_calls"), "cid", cid);
	}

	/** the caller: theuserid (F.sslGather of the callee's id), cid; the callee's SIP address; -2 busy, -3 no device */
	static JSONObject make(State s, Request r) throws Exception {
		int to = Integer.parseInt(sslDismiss(r.param("theuserid")).trim());
		JSONObject callee = s.user(to);
		String address = sipAddress(callee);
		if (address == null) return error(-3, "This user can't take calls on this device.");
		// the caller's own callback may have announced this call first (respond)
		JSONObject announced = call(s, r.param("cid"));
		for (JSONObject c : s.table("sip_calls")) {
			boolean involved = c.getInt("from") == to || c.getInt("to") == to;
			if (c != announced && involved && c.getString("state").equals("calling")) return error(-2, "The user is on another call.");
		}
		if (announced == null) s.table("sip_calls").add(new JSONObject().put("cid", r.param("cid")).put("from", r.userid()).put("to", to)
				.put("state", "calling").put("pending", new JSONObject()));
		return status(1).put("sipaddr", b64(address));
	}

	/** either side: theuserid (the other party), cid, action; kept for the other party's refresh-call */
	static JSONObject respond(State s, Request r) throws Exception {
		JSONObject c = call(s, r.param("cid"));
		if (c == null) {
			// a call the caller has not announced yet, e.g. a callback that arrives first
			c = new JSONObject().put("cid", r.param("cid")).put("from", r.userid()).put("to", r.intParam("theuserid"))
					.put("state", "calling").put("pending", new JSONObject());
			s.table("sip_calls").add(c);
		}
		int other = c.getInt("from") == r.userid() ? c.getInt("to") : c.getInt("from");
		JSONObject push = new JSONObject().put("msg", "sipresp").put("cid", r.param("cid")).put("action", r.param("action"));
		JSONObject pending = c.getJSONObject("pending");
		if (!pending.has("" + other)) pending.put("" + other, new JSONArray());
		pending.getJSONArray("" + other).put(push.toString());
		if (r.param("action").equals("hangup") && !c.getString("state").equals("ended")) {
			c.put("state", "ended").put("connected", r.intParam("connected")).put("registered", r.intParam("registered"))
					.put("buttonpressed", r.param("buttonpressed")).put("reason", r.param("reason")).put("hungupby", r.userid());
		}
		return status(1);
	}

	/** the polling fallback: the responses waiting for this user on the call */
	static JSONObject refreshCall(State s, Request r) throws Exception {
		JSONObject c = call(s, r.param("cid"));
		JSONArray out = new JSONArray();
		if (c != null && c.getJSONObject("pending").has("" + r.userid())) out = (JSONArray) c.getJSONObject("pending").remove("" + r.userid());
		return status(1).put("pushjson", out);
	}

	/** the callee: the call as its push carries it, with the caller's SIP address */
	static JSONObject check(State s, Request r) throws Exception {
		JSONObject c = call(s, r.param("cid"));
		if (c == null || c.getInt("to") != r.userid()) return error(-1, "No such call.");
		JSONObject from = s.user(c.getInt("from"));
		return status(1).put("cid", c.getString("cid")).put("name", from.getString("name")).put("fromuserid", "" + c.getInt("from"))
				.put("sipaddress", b64(sipAddress(from))).put("ready", c.getString("state").equals("calling") ? 1 : 0);
	}

	/** SipStatIntentService's report: cid, log and the call's variables */
	static JSONObject log(State s, Request r) throws Exception {
		if (r.param("cid").length() == 0) return error(-1, "No call.");
		s.table("sip_logs").add(new JSONObject(r.params).put("userid", r.userid()));
		return status(1);
	}

	/**
	 * The app's F.sslGather undone: AES-128-CBC with the key of its appspecific_ssl_key string, hex
	 * of a 16-byte IV then the cipher text, the text padded with '\0'.
	 */
	static String sslDismiss(String hex) throws Exception {
		byte[] all = new byte[hex.length() / 2];
		for (int i = 0; i < all.length; i++) all[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		String key = null;
		Pattern p = Pattern.compile("<string name=\"appspecific_ssl_key\">([^<]*)</string>");
		for (File f : new File("src/main/res/values").listFiles()) {
			Matcher m = p.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			if (m.find()) key = m.group(1);
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(all, 0, 16));
		String plain = new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
		return plain.indexOf('\0') >= 0 ? plain.substring(0, plain.indexOf('\0')) : plain;
	}
}
