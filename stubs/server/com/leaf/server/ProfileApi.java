package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile endpoints: the profile form (PersonalInfoActivity), changing the e-mail or phone
 * (ChangeEmailOrMobilePhoneNumberActivity) and the state and city lists of its address block,
 * joining a group by its verification code.
 */
class ProfileApi {

	static void register() {
		route("address/sync-country", true, ProfileApi::syncCountry);
		route("user/save-personal-info", true, ProfileApi::savePersonalInfo);
		route("user/change-email", true, ProfileApi::changeEmail);
		route("user/change-phone", true, ProfileApi::changePhone);
		route("user/verify-code", true, ProfileApi::verifyCode);
	}

	/** the user's own mysettings values, made when missing */
	static JSONObject own(JSONObject u) throws Exception {
		if (!u.has("settings")) u.put("settings", new JSONObject());
		return u.getJSONObject("settings");
	}

	/**
	 * API.syncAllStateCityDB: the states and cities of id_country, with hasnew false when the
	 * app's md5 is already theirs.
	 */
	static JSONObject syncCountry(State s, Request r) throws Exception {
		int country = r.intParam("id_country");
		if (State.find(s.countries, "id_country", country) == null) return error(-1, "Invalid country.");
		JSONArray states = new JSONArray(), cities = new JSONArray();
		for (JSONObject st : s.table("states")) {
			if (st.optInt("id_country") != country) continue;
			states.put(st);
			for (JSONObject c : s.table("cities")) {
				if (c.optInt("id_state") == st.optInt("id_state")) cities.put(c);
			}
		}
		String md5 = GroupApi.md5(states.toString() + cities.toString());
		if (md5.equals(r.param("md5"))) return status(1).put("hasnew", false);
		return status(1).put("hasnew", true).put("state", states).put("city", cities).put("md5", md5);
	}

	/**
	 * PersonalInfoActivity's save: -1 when the nickname, full name or (unless the phone is the
	 * login) the phone is empty, -2 for a date of birth that is not yyyy-mm-dd.
	 */
	static JSONObject savePersonalInfo(State s, Request r) throws Exception {
		JSONObject u = r.user;
		boolean phoneLogin = u.optString("loginvia").equals("phone");
		if (r.param("name").trim().length() == 0 || r.param("legalname").trim().length() == 0
				|| (!phoneLogin && r.param("phone").trim().length() == 0)) {
			return status(-1);
		}
		String dob = r.param("dob");
		if (!dob.equals("0000-00-00")) {
			try {
				java.time.LocalDate.parse(dob);
			} catch (Exception e) {
				return status(-2);
			}
		}
		u.put("name", r.param("name").trim()).put("legalname", r.param("legalname").trim());
		if (!phoneLogin) u.put("phonenumber", r.param("phone").trim());
		JSONObject own = own(u).put("dob", dob).put("home_phonenumber", r.param("homephone"));
		for (String key : new String[]{"occupation", "website_url", "about_me", "email_visible_to", "phonenumber_visible_to",
				"address1", "address2", "postcode"}) {
			own.put(key, r.param(key));
		}
		for (String key : new String[]{"id_city", "id_state", "id_country"}) {
			own.put(key, r.intParam(key));
		}
		u.put("id_country", r.intParam("id_country"));
		return status(1);
	}

	/**
	 * -2 not an e-mail address, -3 another account's. Otherwise the change waits for the code
	 * sent to the new address (State.table("emails")).
	 */
	static JSONObject changeEmail(State s, Request r) throws Exception {
		String email = r.param("newemail").trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return status(-2);
		JSONObject other = s.userByEmail(email);
		if (other != null && other != r.user) return status(-3);
		String code = s.randomDigits(6);
		r.user.put("pending_email", email).put("pending_email_code", code);
		s.table("emails").add(new JSONObject().put("to", email).put("text", "Your verification code is " + code));
		return status(1);
	}

	/**
	 * -2 not a valid number of an OTP-ready country, -3 another account's. Otherwise the change
	 * waits for the code sent by SMS to the new number.
	 */
	static JSONObject changePhone(State s, Request r) throws Exception {
		JSONObject country = State.find(s.countries, "dialing_code", r.param("dialing_code"));
		String local = r.param("newphone").replaceAll("[^0-9]", "").replaceFirst("^0+", "");
		if (country == null || country.optInt("otp_ready") != 1 || local.length() < 6) return status(-2);
		String phone = "+" + country.getString("dialing_code").replaceAll("[^0-9]", "") + local;
		JSONObject other = s.userByPhone(phone);
		if (other != null && other != r.user) return status(-3);
		String code = s.randomDigits(6);
		r.user.put("pending_phone", phone).put("pending_phone_code", code);
		s.sms.add(new JSONObject().put("to", phone).put("text", "Your verification code is " + code));
		return status(1);
	}

	/**
	 * EnterVerificationCodeActivity: code 1 and the group's name in msg when the code is a
	 * group's (the user joins it); otherwise another code and the reason in msg.
	 */
	static JSONObject verifyCode(State s, Request r) throws Exception {
		String code = r.param("code").trim();
		for (JSONObject g : s.groups) {
			if (code.length() == 0 || !g.optString("vcode").equalsIgnoreCase(code)) continue;
			if (s.isMember(r.userid(), g.getInt("gid"))) {
				return status(1).put("code", -2).put("msg", "You are already a member of " + g.getString("gname") + ".");
			}
			s.addMember(g.getInt("gid"), r.userid());
			return status(1).put("code", 1).put("msg", g.getString("gname"));
		}
		return status(1).put("code", -1).put("msg", "Invalid verification code.");
	}
}
