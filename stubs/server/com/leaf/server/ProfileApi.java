package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

/**
 * Profile endpoints: the profile form (PersonalInfoActivity), changing the e-mail or phone
 * (ChangeEmailOrMobilePhoneNumberActivity) and the state and city lists of its address block,
 * joining a group by its verification code, the profile and face photos (ProfilePhotoActivity).
 */
class ProfileApi {

	static void register() {
		route("address/sync-country", true, ProfileApi::syncCountry);
		route("user/save-personal-info", true, ProfileApi::savePersonalInfo);
		route("user/change-email", true, ProfileApi::changeEmail);
		route("user/change-phone", true, ProfileApi::changePhone);
		route("user/verify-code", true, ProfileApi::verifyCode);
		route("user/change-profile-photo", true, ProfileApi::changeProfilePhoto);
		route("user/rotate-profile-photo", true, ProfileApi::rotateProfilePhoto);
		route("user/remove-profile-photo", true, ProfileApi::removeProfilePhoto);
		route("user/get-profile-photo", false, ProfileApi::getProfilePhoto);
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
		String digits = r.param("newphone").replaceAll("[^0-9]", ""), local = digits.replaceFirst("^0+", "");
		if (country == null || country.optInt("otp_ready") != 1 || local.length() < 6) return status(-2);
		// a number that starts with its dialing code ("+60 12-345 6789") is taken as it is
		String phone = r.param("newphone").trim().startsWith("+") ? "+" + digits : "+" + country.getString("dialing_code").replaceAll("[^0-9]", "") + local;
		JSONObject other = s.userByPhone(phone);
		if (other != null && other != r.user) return status(-3);
		String code = s.randomDigits(6);
		r.user.put("pending_phone", phone).put("pending_phone_code", code);
		s.sms.add(new JSONObject().put("to", phone).put("text", "Your verification code is " + code));
		return status(1);
	}

	/**
	 * EnterVerificationCodeActivity: code 1 and the group's name in msg when the code is a
	 * group's (the user joins it; the group sync push brings it to the app); otherwise another
	 * code and the reason in msg.
	 */
	static JSONObject verifyCode(State s, Request r) throws Exception {
		String code = r.param("code").trim();
		for (JSONObject g : s.groups) {
			if (code.length() == 0 || !g.optString("vcode").equalsIgnoreCase(code)) continue;
			if (s.isMember(r.userid(), g.getInt("gid"))) {
				return status(1).put("code", -2).put("msg", "You are already a member of " + g.getString("gname") + ".");
			}
			s.addMember(g.getInt("gid"), r.userid());
			Push.send(s, r.userid(), new JSONObject().put("msg", "syncgroup2"));
			WalletApi.reward(s, r.user, "verify_code");
			return status(1).put("code", 1).put("msg", g.getString("gname"));
		}
		return status(1).put("code", -1).put("msg", "Invalid verification code.");
	}

	/** the md5 column and the file name prefix of photomode profilephoto or facephoto, null for others */
	private static String[] photoMode(Request r) {
		if (r.param("photomode").equals("profilephoto")) return new String[]{"profile_photo_md5", ""};
		if (r.param("photomode").equals("facephoto")) return new String[]{"face_photo_md5", "fp"};
		return null;
	}

	/**
	 * Stores the photo as profilephotos/[fp]<userid>_<md5>.jpg (a profile photo also under
	 * thumbnail/, where other users' apps fetch it) and answers its md5 in "string".
	 * -3 no file, -2 not an image.
	 */
	static JSONObject changeProfilePhoto(State s, Request r) throws Exception {
		String[] mode = photoMode(r);
		if (mode == null) return error(-1, "Invalid request.");
		if (r.files.isEmpty() || r.files.get(0).data.length == 0) return status(-3);
		byte[] data = r.files.get(0).data;
		if (ImageIO.read(new ByteArrayInputStream(data)) == null) return status(-2);
		return status(1).put("string", storePhoto(s, r, mode, data));
	}

	private static String storePhoto(State s, Request r, String[] mode, byte[] data) throws Exception {
		String md5 = md5(data);
		String name = mode[1] + r.userid() + "_" + md5 + ".jpg";
		s.uploads.put("profilephotos/" + name, data);
		if (mode[1].length() == 0) s.uploads.put("profilephotos/thumbnail/" + name, data);
		r.user.put(mode[0], md5);
		return md5;
	}

	/** turns the stored photo a quarter left or right; answers the new photo's url and md5 */
	static JSONObject rotateProfilePhoto(State s, Request r) throws Exception {
		String[] mode = photoMode(r);
		String direction = r.param("direction");
		if (mode == null || !direction.matches("left|right")) return error(-1, "Invalid request.");
		String md5 = r.user.optString(mode[0], "0");
		byte[] data = s.uploads.get("profilephotos/" + mode[1] + r.userid() + "_" + md5 + ".jpg");
		if (data == null) return status(-3);
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
		int w = src.getWidth(), h = src.getHeight();
		BufferedImage out = new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				if (direction.equals("right")) out.setRGB(h - 1 - y, x, src.getRGB(x, y));
				else out.setRGB(y, w - 1 - x, src.getRGB(x, y));
			}
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", jpeg);
		String newMd5 = storePhoto(s, r, mode, jpeg.toByteArray());
		return status(1).put("url", UserApi.uploadUrl(r) + "profilephotos/" + mode[1] + r.userid() + "_" + newMd5 + ".jpg").put("md5", newMd5);
	}

	static JSONObject removeProfilePhoto(State s, Request r) throws Exception {
		String[] mode = photoMode(r);
		if (mode == null) return error(-1, "Invalid request.");
		r.user.put(mode[0], "0");
		return status(1);
	}

	/** the photo (thumbnail=1: its thumbnail) of the user userid */
	static JSONObject getProfilePhoto(State s, Request r) throws Exception {
		JSONObject u = s.user(r.intParam("userid"));
		String md5 = u == null ? "0" : u.optString("profile_photo_md5", "0");
		byte[] photo = s.uploads.get("profilephotos/" + (r.param("thumbnail").equals("1") ? "thumbnail/" : "") + r.intParam("userid") + "_" + md5 + ".jpg");
		// a file the app downloads and caches: none is a 404, so no error text is kept as the photo
		if (photo == null) return new JSONObject().put(CloudServer.FILE, false);
		return status(1).put(CloudServer.FILE, photo);
	}

	static String md5(byte[] data) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}
}
