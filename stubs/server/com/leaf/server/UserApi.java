package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * Account, start-up and home endpoints (user/*, address/get): the calls of GuestActivity,
 * OtpActivity, WelcomeActivity, the home logics, API.refreshSettingsAsync, API.syncCountriesDB and
 * LeafAppSDKManager.
 */
class UserApi {

	static void register() {
		route("user/sdk-verify", false, UserApi::sdkVerify);
		route("user/user-login", false, UserApi::login);
		route("user/fb-login-v2", false, UserApi::fbLogin);
		route("user/google-login", false, UserApi::googleLogin);
		route("user/register-user", false, UserApi::registerUser);
		route("user/otp", false, UserApi::otp);
		route("user/has-new-version", false, UserApi::hasNewVersion);
		route("user/set-pushid", true, UserApi::setPushid);
		route("user/check-pushid", true, UserApi::checkPushid);
		route("address/get", false, UserApi::addressGet);
		route("user/logout", true, UserApi::logout);
		route("user/change-password", true, UserApi::changePassword);
	}

	/**
	 * The mysettings columns of a user: the community settings, the user's own, then the profile.
	 */
	static JSONObject mySettings(State s, JSONObject u) throws Exception {
		JSONObject o = new JSONObject(s.settings.toString());
		JSONObject own = u.optJSONObject("settings");
		if (own != null) {
			for (Iterator<String> it = own.keys(); it.hasNext(); ) {
				String key = it.next();
				o.put(key, own.get(key));
			}
		}
		for (String key : new String[]{"userid", "email", "name", "legalname", "phonenumber", "loginvia", "id_country"}) {
			o.put(key, u.opt(key));
		}
		o.put("pending_appointment", GuestListApi.pendingAppointments(s, u.getInt("userid")));
		return o;
	}

	/** a user as the app's users table takes it (DB.saveUserArray) */
	static JSONObject userRow(JSONObject u) throws Exception {
		return new JSONObject().put("userid", u.getInt("userid")).put("name", u.getString("name"))
				.put("email", u.optString("email")).put("phonenumber", u.optString("phonenumber"))
				.put("md5", u.optString("profile_photo_md5", "0"));
	}

	/** the user, their friends, those who asked them or whom they asked, and everyone who shares a group with them */
	static JSONArray usersKnownTo(State s, int userid) throws Exception {
		JSONArray out = new JSONArray();
		JSONObject own = ProfileApi.own(s.user(userid));
		List<Integer> friends = SettingsApi.ids(own.optString("friends") + "," + own.optString("friendrequests") + "," + own.optString("sentfriendrequests"));
		for (JSONObject u : s.users) {
			int other = u.getInt("userid");
			boolean shares = other == userid || friends.contains(other);
			for (int gid : s.groupIdsOf(userid)) {
				shares = shares || s.isMember(other, gid);
			}
			if (shares) out.put(userRow(u));
		}
		return out;
	}

	/** the answer GuestActivity.processLoginJson reads: mysettings columns, the user, usersdb */
	static JSONObject loggedIn(State s, Request r, JSONObject u) throws Exception {
		if (r.param("pushid").length() > 0) u.put("pushid", r.param("pushid"));
		u.put("phonemodel", r.param("phonemodel"));
		JSONObject o = mySettings(s, u);
		o.put("status_code", 1);
		o.put("sessionid", s.newSession(u.getInt("userid")));
		o.put("md5", u.optString("profile_photo_md5", "0"));
		o.put("usersdb", usersKnownTo(s, u.getInt("userid")).toString());
		return o;
	}

	/** LeafAppSDKManager.checkAccountAsync: 1 with userid and sessionid, 2 when not found */
	static JSONObject sdkVerify(State s, Request r) throws Exception {
		JSONObject u = r.param("email").length() > 0 ? s.userByEmail(r.param("email")) : s.userByPhone(r.param("phone"));
		String internalId = r.param("internal_unique_userid");
		if (u == null || (internalId.length() > 0 && u.optString("internal_unique_userid").length() > 0
				&& !u.optString("internal_unique_userid").equals(internalId))) {
			return status(2);
		}
		if (internalId.length() > 0) u.put("internal_unique_userid", internalId);
		return status(1).put("userid", u.getInt("userid")).put("sessionid", s.newSession(u.getInt("userid")));
	}

	/**
	 * The login id is an e-mail or a phone number. A user who registered by phone logs in with the
	 * phone; the e-mail of such a user gets the ask_to_try_phonenumber hint. Failure is status 0.
	 */
	static JSONObject login(State s, Request r) throws Exception {
		String id = r.param("email").trim();
		JSONObject u = s.userByEmail(id);
		if (u != null && u.optString("loginvia").equals("phone")) {
			return status(0).put("ask_to_try_phonenumber", 1);
		}
		if (u == null && !id.contains("@")) u = s.userByPhone(id);
		if (u == null || u.optString("password").length() == 0 || !u.optString("password").equals(r.param("pwd"))) {
			return status(0);
		}
		return loggedIn(s, r, u);
	}

	/** 0 sends the app to the registration page with loginvia "fb" */
	static JSONObject fbLogin(State s, Request r) throws Exception {
		return socialLogin(s, r, "fb_userid", r.param("fbuserid"));
	}

	static JSONObject googleLogin(State s, Request r) throws Exception {
		return socialLogin(s, r, "google_userid", r.param("googleuserid"));
	}

	/** the sign-in services are stand-ins here: any non-empty token is taken as theirs */
	private static JSONObject socialLogin(State s, Request r, String key, String socialId) throws Exception {
		if (socialId.length() == 0 || r.param("accesstoken").length() == 0) {
			return error(-1, "Sign-in failed, please try again.");
		}
		JSONObject u = State.find(s.users, key, socialId);
		if (u == null) return status(0);
		return loggedIn(s, r, u);
	}

	/**
	 * GuestActivity.validate_register_form. 0: e-mail or phone already registered; -3: the phone
	 * belongs to another account (its e-mail returned) unless override_phonenumber_check=1;
	 * 1: created, with vcode_response when a verification code was given.
	 */
	static JSONObject registerUser(State s, Request r) throws Exception {
		String loginvia = r.param("loginvia");
		String email = r.param("email").trim();
		String phone = r.param("phone").trim();
		String name = r.param("name").trim();
		String legalname = r.param("legalname").trim();

		if (name.length() == 0 || legalname.length() == 0 || r.param("gender").length() == 0) {
			return error(-1, "Please fill in the required fields.");
		}
		if (State.find(s.countries, "id_country", r.intParam("id_country")) == null) {
			return error(-1, "Please select your country.");
		}
		if (email.length() > 0 && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return error(-1, "Invalid e-mail address.");
		}

		JSONObject u = new JSONObject();
		if (loginvia.equals("phone")) {
			JSONObject otp = State.find(s.otps, "id_otp", r.intParam("id_otp_verified"));
			if (otp == null || !otp.optBoolean("verified") || !otp.optString("purpose").equals("register")
					|| !otp.optString("final_phonenumber").equals(r.param("phonenumber_otp_verified"))) {
				return error(-1, "Please verify your mobile phone number.");
			}
			phone = otp.getString("final_phonenumber");
			if (s.userByPhone(phone) != null) return status(0);
		} else if (loginvia.equals("fb") || loginvia.equals("google")) {
			if (r.param("custom_userid").length() == 0 || r.param("custom_token").length() == 0) {
				return error(-1, "Sign-in failed, please try again.");
			}
			u.put(loginvia.equals("fb") ? "fb_userid" : "google_userid", r.param("custom_userid"));
		} else if (email.length() == 0) {
			return error(-1, "Please fill in the required fields.");
		}
		if (!loginvia.equals("fb") && !loginvia.equals("google") && r.param("pwd").length() == 0) {
			return error(-1, "Please fill in the required fields.");
		}
		if (s.userByEmail(email) != null) return status(0);
		if (!loginvia.equals("phone") && phone.length() > 0) {
			JSONObject other = s.userByPhone(phone);
			if (other != null && !r.param("override_phonenumber_check").equals("1")) {
				return status(-3).put("email", other.optString("email"));
			}
			if (other != null) phone = "";
		}

		int userid = s.nextId(s.users, "userid");
		u.put("userid", userid).put("name", name).put("legalname", legalname).put("email", email)
				.put("phonenumber", phone).put("password", r.param("pwd")).put("loginvia", loginvia.length() == 0 ? "email" : loginvia)
				.put("gender", r.param("gender")).put("id_country", r.intParam("id_country"))
				.put("pushid", r.param("pushid")).put("referrer_email", r.param("referrer_email"));
		s.users.add(u);

		JSONObject out = status(1).put("userid", userid);
		String pcode = r.param("pcode").trim();
		if (pcode.length() > 0) {
			JSONObject g = null;
			for (JSONObject group : s.groups) {
				if (group.optString("vcode").equalsIgnoreCase(pcode)) g = group;
			}
			if (g != null) {
				s.addMember(g.getInt("gid"), userid);
				out.put("vcode_response", new JSONObject().put("code", 1).put("msg", g.getString("gname")));
			} else {
				out.put("vcode_response", new JSONObject().put("code", -1).put("msg", "Invalid verification code."));
			}
		}
		return out;
	}

	/**
	 * OtpActivity. action=generate makes a code (prefix + digits), "sends" it by SMS (State.sms)
	 * and keeps it; action=verify checks the code given for the same number and purpose.
	 * -2: the phone number is not valid for the country.
	 */
	static JSONObject otp(State s, Request r) throws Exception {
		JSONObject country = State.find(s.countries, "dialing_code", r.param("dialing_code"));
		String local = r.param("phonenumber").replaceAll("[^0-9]", "").replaceFirst("^0+", "");
		if (country == null || country.optInt("otp_ready") != 1 || r.param("phonenumber").length() < country.optInt("minimum_phonenumber_length", 9)
				|| local.length() < 6) {
			return status(-2);
		}
		String finalPhone = "+" + country.getString("dialing_code").replaceAll("[^0-9]", "") + local;
		String purpose = r.param("purpose");

		if (r.param("action").equals("generate")) {
			if (purpose.equals("register") && s.userByPhone(finalPhone) != null) {
				return error(-1, "This mobile phone number is already registered. Please log in.");
			}
			for (JSONObject old : s.otps) {
				if (old.getString("final_phonenumber").equals(finalPhone)) old.put("expired", true);
			}
			String prefix = s.randomLetters(3) + "-";
			String digits = s.randomDigits(6);
			JSONObject otp = new JSONObject().put("id_otp", s.nextId(s.otps, "id_otp")).put("final_phonenumber", finalPhone)
					.put("purpose", purpose).put("code", prefix + digits).put("unique_device_id", r.param("unique_device_id"))
					.put("verified", false).put("expired", false);
			s.otps.add(otp);
			s.sms.add(new JSONObject().put("to", finalPhone).put("text", "Your verification code is " + prefix + digits));
			return status(1).put("otp_prefix", prefix).put("otp_digit", digits.length())
					.put("show_resend_after_secs", 20).put("input_type", "number");
		}
		if (r.param("action").equals("verify")) {
			for (JSONObject otp : s.otps) {
				if (otp.getString("final_phonenumber").equals(finalPhone) && otp.getString("purpose").equals(purpose)
						&& !otp.getBoolean("expired") && otp.getString("code").equals(r.param("otp"))) {
					otp.put("verified", true).put("expired", true);
					return status(1).put("final_phonenumber", finalPhone).put("id_otp", otp.getInt("id_otp"));
				}
			}
			return error(-1, "Invalid OTP.");
		}
		return error(-1, "Invalid request.");
	}

	/** WelcomeActivity.checkAppVersionResponse: has_new, force_update (older than min_version), latest_version */
	static JSONObject hasNewVersion(State s, Request r) throws Exception {
		String mine = r.param("appversion");
		if (!mine.matches("[0-9]+(\\.[0-9]+)*")) return error(-1, "Invalid app version.");
		return status(1).put("has_new", compareVersions(mine, s.latestVersion) < 0)
				.put("force_update", compareVersions(mine, s.minVersion) < 0)
				.put("latest_version", s.latestVersion);
	}

	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i]) : 0, y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
			if (x != y) return x < y ? -1 : 1;
		}
		return 0;
	}

	static JSONObject setPushid(State s, Request r) throws Exception {
		if (r.param("pushid").length() == 0) return error(-1, "Invalid request.");
		r.user.put("pushid", r.param("pushid")).put("devicetype", r.param("devicetype")).put("phonemodel", r.param("phonemodel"));
		return status(1);
	}

	/**
	 * WelcomeActivity.checkPushIdResponse: -2 the server has no push id for this device, -3 the
	 * account's push id is another device's (signed in there since).
	 */
	static JSONObject checkPushid(State s, Request r) throws Exception {
		String mine = r.param("pushid"), stored = r.user.optString("pushid");
		if (mine.length() == 0 || stored.length() == 0) return status(-2);
		if (!mine.equals(stored)) return status(-3);
		return status(1);
	}

	/** F.forceLogout: the session ends and the device's push id is dropped */
	static JSONObject logout(State s, Request r) throws Exception {
		s.sessions.remove(r.param("sessionid"));
		r.user.put("pushid", "");
		return status(1);
	}

	/**
	 * ChangePasswordActivity: the passwords come encrypted (F.sslGather). -2 when the current one
	 * is wrong.
	 */
	static JSONObject changePassword(State s, Request r) throws Exception {
		String old = Ssl.dismiss(r.param("oldpwd")), pwd = Ssl.dismiss(r.param("newpwd"));
		if (!old.equals(r.user.optString("password"))) return status(-2);
		if (pwd.length() == 0 || !pwd.equals(Ssl.dismiss(r.param("newpwd2")))) return error(-1, "The new passwords do not match.");
		r.user.put("password", pwd);
		return status(1);
	}

	/** API.syncCountriesDB and GuestActivity.refreshLoginButtons */
	static JSONObject addressGet(State s, Request r) throws Exception {
		if (!r.param("get").equals("country")) return error(-1, "Invalid request.");
		return status(1).put("country", new JSONArray(s.countries))
				.put("register_show_verification_code", s.settings.optInt("register_show_verification_code", 1))
				.put("register_show_nickname", s.settings.optInt("register_show_nickname", 1))
				.put("appspecific_show_facebook_login", s.settings.optInt("appspecific_show_facebook_login"))
				.put("appspecific_show_google_login", s.settings.optInt("appspecific_show_google_login"));
	}

	/** the upload url the app was given, as this request reached the server */
	static String uploadUrl(Request r) {
		return "http://" + r.host + "/upload/";
	}
}
