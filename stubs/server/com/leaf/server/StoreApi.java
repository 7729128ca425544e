package com.leaf.server;

import static com.leaf.server.CloudServer.error;
import static com.leaf.server.CloudServer.route;
import static com.leaf.server.CloudServer.status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Store endpoints: stores and their products, favourites, checkout, orders, purchases and coupons.
 * Stores and products are the seed's lists; orders ("store_orders", a split order points at its
 * first order by parentorderid), coupons ("coupons"), favourites ("store_favorites"), delivery
 * addresses ("store_customer_addresses") and the push messages sent ("pushes", as Push keeps them: to, json as
 * FCM carries it) are tables. A user's leaf points and pending reviews are their mysettings.
 */
class StoreApi {

	static void register() {
		route("store/get-stores", true, StoreApi::getStores);
		route("store/store-view", true, StoreApi::storeView);
		route("store/favorite", true, StoreApi::favorite);
		route("store/checkout", true, StoreApi::checkout);
		route("store/my-purchase", true, StoreApi::myPurchase);
		route("store/customer-orders", true, StoreApi::customerOrders);
		route("store/use-coupon", true, StoreApi::useCoupon);
		route("store/review-coupon", true, StoreApi::reviewCoupon);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static long epoch(String sqldatetime) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sqldatetime).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	static JSONObject settingsOf(JSONObject user) throws JSONException {
		if (user.optJSONObject("settings") == null) user.put("settings", new JSONObject());
		return user.getJSONObject("settings");
	}

	/** a user as the order screens take one: userid, name, md5, email */
	static JSONObject person(State s, int userid) throws Exception {
		JSONObject u = s.user(userid);
		return new JSONObject().put("userid", userid).put("name", u.optString("name")).put("md5", u.optString("profile_photo_md5", "0"))
				.put("email", u.optString("email"));
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dlat = Math.toRadians(lat2 - lat1), dlng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dlat / 2) * Math.sin(dlat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dlng / 2) * Math.sin(dlng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static boolean isFavorite(State s, int userid, int storeid, int productid) throws Exception {
		for (JSONObject f : s.table("store_favorites")) {
			if (f.getInt("userid") == userid && f.getInt("storeid") == storeid && f.optInt("productid") == productid) return true;
		}
		return false;
	}

	static List<JSONObject> productsOf(State s, int storeid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : s.products) {
			if (p.optInt("storeid") == storeid) out.add(p);
		}
		return out;
	}

	/**
	 * A store as Store.fromJSONObject reads it, with up to maxProducts of its products (0: all),
	 * the user's favourite flags and the delivery address the user last gave it.
	 */
	static JSONObject storeJson(State s, JSONObject store, int userid, int maxProducts) throws Exception {
		JSONObject o = new JSONObject(store.toString());
		int storeid = store.getInt("id");
		o.remove("ownerid");
		o.put("owner", new JSONObject().put("userid", store.optInt("ownerid")).put("name", s.user(store.optInt("ownerid")).optString("name")));
		o.put("favorite", isFavorite(s, userid, storeid, 0));
		JSONArray products = new JSONArray();
		List<JSONObject> all = productsOf(s, storeid);
		for (JSONObject p : all) {
			if (maxProducts > 0 && products.length() == maxProducts) break;
			products.put(new JSONObject(p.toString()).put("favorite", isFavorite(s, userid, storeid, p.getInt("id"))));
		}
		o.put("product", products).put("loaded_all_products", products.length() == all.size());
		for (JSONObject a : s.table("store_customer_addresses")) {
			if (a.getInt("userid") == userid && a.getInt("storeid") == storeid) o.put("customer_address", a.getJSONObject("address"));
		}
		return o;
	}

	/**
	 * One store by storeid with all its products; or the page of stores whose advertising range
	 * holds the location sent (status -2 without one), nearest first, with their categories on the
	 * first page and the user's leaf points.
	 */
	static JSONObject getStores(State s, Request r) throws Exception {
		int userid = r.userid();
		int storeid = r.intParam("storeid");
		if (storeid > 0) {
			JSONObject store = State.find(s.stores, "id", storeid);
			JSONArray arr = new JSONArray();
			if (store != null) arr.put(storeJson(s, store, userid, 0));
			return status(1).put("store", arr);
		}
		if (r.param("lat").length() == 0 || r.param("lng").length() == 0) {
			return error(-2, "Your location is needed to find the stores near you.");
		}
		double lat = Double.parseDouble(r.param("lat")), lng = Double.parseDouble(r.param("lng"));
		List<JSONObject> near = new ArrayList<JSONObject>();
		for (JSONObject store : s.stores) {
			if (km(lat, lng, store.getDouble("lat"), store.getDouble("lng")) <= store.optDouble("advertisekm", 0)) near.add(store);
		}
		near.sort((a, b) -> Double.compare(km(lat, lng, a.optDouble("lat"), a.optDouble("lng")), km(lat, lng, b.optDouble("lat"), b.optDouble("lng"))));

		int page = Math.max(1, r.intParam("page")), per = Math.max(1, r.intParam("itemsperpage"));
		JSONArray stores = new JSONArray();
		for (int i = (page - 1) * per; i < near.size() && i < page * per; i++) {
			stores.put(storeJson(s, near.get(i), userid, 10));
		}
		JSONArray categories = new JSONArray();
		List<Integer> catids = new ArrayList<Integer>();
		for (JSONObject store : near) {
			if (catids.contains(store.getInt("catid"))) continue;
			catids.add(store.getInt("catid"));
			categories.put(new JSONObject().put("id", store.getInt("catid")).put("name", store.getString("catname"))
					.put("transkey", store.optString("catname_transkey")));
		}
		return status(1).put("store", stores).put("category", categories).put("hasnextpage", near.size() > page * per)
				.put("myleafpoints", settingsOf(r.user).optInt("leafpoints"));
	}

	static JSONObject storeView(State s, Request r) throws Exception {
		JSONObject p = State.find(s.products, "id", r.intParam("productid"));
		if (p == null) return error(-1, "Product not found.");
		p.put("views", p.optInt("views") + 1);
		return status(1);
	}

	/** fav=1 marks the store (or its product, when productid is sent) as a favourite of the user; fav=0 unmarks it */
	static JSONObject favorite(State s, Request r) throws Exception {
		int storeid = r.intParam("storeid"), productid = r.intParam("productid"), userid = r.userid();
		if (State.find(s.stores, "id", storeid) == null) return error(-1, "Store not found.");
		List<JSONObject> favs = s.table("store_favorites");
		favs.removeIf(f -> f.optInt("userid") == userid && f.optInt("storeid") == storeid && f.optInt("productid") == productid);
		if (r.intParam("fav") == 1) favs.add(new JSONObject().put("userid", userid).put("storeid", storeid).put("productid", productid));
		return status(1);
	}

	static boolean allows(JSONObject store, JSONObject product, String method) {
		boolean online = store.optBoolean("acceptonlinepayment", false);
		boolean delivers = store.optJSONArray("deliverylocations") != null && store.optJSONArray("deliverylocations").length() > 0;
		boolean community = store.optJSONArray("communitypickuplocations") != null && store.optJSONArray("communitypickuplocations").length() > 0;
		if (method.equals("pickup")) return online && product.optBoolean("allowpickup");
		if (method.equals("cashonpickup")) return product.optBoolean("allowcashonpickup");
		if (method.equals("delivery")) return online && delivers && product.optBoolean("allowdelivery");
		if (method.equals("cashondelivery")) return delivers && product.optBoolean("allowcashondelivery");
		if (method.equals("cashoncommunitypickup")) return community && product.optBoolean("allowcashoncommunitypickup");
		return false;
	}

	static JSONObject findIn(JSONArray arr, String key, int value) {
		for (int i = 0; arr != null && i < arr.length(); i++) {
			if (arr.optJSONObject(i) != null && arr.optJSONObject(i).optInt(key) == value) return arr.optJSONObject(i);
		}
		return null;
	}

	static double round2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	/**
	 * The cart priced as the store sells it: one order per delivery method, leaf points taken at
	 * the store's value, delivery cost by the range the order's total is above. action=review
	 * answers the combined order; action=submit places the orders (the first carries the others
	 * as split orders), takes stock and leaf points, keeps the delivery address and tells the
	 * store owner.
	 */
	static JSONObject checkout(State s, Request r) throws Exception {
		JSONObject store = State.find(s.stores, "id", r.intParam("storeid"));
		if (store == null) return error(-1, "Store not found.");
		JSONArray items;
		try {
			items = new JSONArray(r.param("items"));
		} catch (JSONException e) {
			return error(-1, "Invalid cart.");
		}
		if (items.length() == 0) return error(-1, "Your cart is empty.");
		String currency = store.getString("currency");
		int pointvalue = store.optInt("leafpointsvalue");

		Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
		int points = 0;
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject p = State.find(productsOf(s, store.getInt("id")), "id", item.optInt("productid"));
			if (p == null || !p.optBoolean("alloworder")) return error(-1, "A product in your cart can no longer be ordered.");
			String method = item.optString("deliverymethod", "pickup");
			if (!allows(store, p, method)) return error(-1, p.getString("name") + " can not be had this way.");
			int qty = item.optInt("quantity"), min = Math.max(1, p.optInt("minorder", 1)), max = p.optInt("maxorder", 1);
			int stock = p.optInt("stockquantity", -1);
			if (stock >= 0 && qty > stock) return error(-1, "Only " + stock + " left of " + p.getString("name") + ".");
			if (qty < min || (max > 0 && qty > max)) return error(-1, "Quantity of " + p.getString("name") + " must be " + min + " to " + max + ".");
			double normal = p.optDouble("normalprice", 0), discounted = p.optDouble("discountedprice", 0);
			double unit = discounted > 0 && discounted < normal ? discounted : normal;
			double line = unit * qty;
			JSONArray attrs = new JSONArray();
			JSONArray ids = item.optJSONArray("attributes");
			for (int a = 0; ids != null && a < ids.length(); a++) {
				JSONObject attr = findIn(p.optJSONArray("attributes"), "attrid", ids.optInt(a));
				if (attr == null) return error(-1, "An option of " + p.getString("name") + " is no longer sold.");
				attrs.put(new JSONObject().put("name", attr.getString("name")).put("price", round2(attr.getDouble("price") * qty)));
				line += attr.getDouble("price") * qty;
			}
			// at most the product's points for the quantity ordered
			int leafpoints = Math.max(0, Math.min(item.optInt("leafpoints"), p.optInt("maxleafpoints") * qty));
			double discount = pointvalue > 0 ? (double) leafpoints / pointvalue : 0;
			points += leafpoints;

			JSONObject order = orders.get(method);
			if (order == null) {
				order = new JSONObject().put("deliverymethod", method).put("items", new JSONArray()).put("subtotal", 0.0).put("leafpoints", 0)
						.put("weight", 0.0);
				orders.put(method, order);
			}
			String photos = p.optString("photos");
			order.getJSONArray("items").put(new JSONObject().put("productid", p.getInt("id")).put("photo", photos.split(",")[0])
					.put("quantity", qty).put("name", p.getString("name")).put("unitprice_beforediscount", unit).put("leafpoints", leafpoints)
					.put("totaldiscount", round2(Math.min(discount, line))).put("attributes", attrs));
			order.put("subtotal", round2(order.getDouble("subtotal") + Math.max(0, line - discount)));
			order.put("leafpoints", order.getInt("leafpoints") + leafpoints);
			order.put("weight", order.getDouble("weight") + p.optDouble("weight", 0) * qty);
		}
		if (points > settingsOf(r.user).optInt("leafpoints")) return error(-1, "You do not have enough leaf points.");

		JSONObject address = null;
		JSONObject location = null;
		JSONObject company = null;
		for (JSONObject order : orders.values()) {
			String method = order.getString("deliverymethod");
			double cost = 0;
			if (method.equals("delivery") || method.equals("cashondelivery")) {
				if (address == null) {
					try {
						address = new JSONObject(r.param("deliveryaddress"));
					} catch (JSONException e) {
						address = new JSONObject();
					}
					if (address.optString("address1").length() == 0) return error(-1, "Please give your delivery address.");
					JSONArray locations = store.getJSONArray("deliverylocations");
					for (int i = 0; i < locations.length(); i++) {
						JSONObject l = locations.getJSONObject(i);
						if (l.getInt("countryid") == address.optInt("id_country") && l.getInt("stateid") == address.optInt("id_state")
								&& (l.optString("city").length() == 0 || l.optString("city").equalsIgnoreCase(address.optString("city")))) {
							location = l;
						}
					}
					if (location == null) return error(-1, "The store does not deliver to this address.");
				}
				double above = -1, freeAbove = -1;
				JSONArray ranges = location.getJSONArray("costrange");
				for (int i = 0; i < ranges.length(); i++) {
					JSONObject range = ranges.getJSONObject(i);
					double more = range.getDouble("ordertotalmorethan");
					if (order.getDouble("subtotal") > more && more > above) {
						above = more;
						cost = range.getDouble("cost");
					}
					if (range.getDouble("cost") <= 0 && more >= order.getDouble("subtotal") && (freeAbove < 0 || more < freeAbove)) freeAbove = more;
				}
				order.put("free", cost <= 0).put("untilfree", freeAbove >= 0 ? round2(freeAbove - order.getDouble("subtotal")) : 0);
				order.put("arrival", findIn(store.optJSONArray("deliveryarrivaloptions"), "optionid", r.intParam("deliveryarrivaloptionid")));
			} else if (method.equals("cashoncommunitypickup")) {
				company = findIn(store.optJSONArray("communitypickuplocations"), "companyid", r.intParam("communitypickupcompanyid"));
				if (company == null) return error(-1, "Please choose a community pickup location.");
				order.put("arrival", findIn(store.optJSONArray("deliveryarrivaloptions"), "optionid", r.intParam("communitypickuparrivaloptionid")));
			}
			order.put("locationcost", cost).put("total", round2(order.getDouble("subtotal") + cost));
		}

		if (r.param("action").equals("review")) {
			JSONObject combined = new JSONObject().put("company_name", store.getString("name")).put("currency_name", currency)
					.put("currency_code", currency);
			JSONArray processed = new JSONArray();
			double total = 0, online = 0, weight = 0, untilfree = 0;
			boolean free = false;
			for (JSONObject order : orders.values()) {
				JSONArray lines = new JSONArray();
				for (int i = 0; i < order.getJSONArray("items").length(); i++) {
					JSONObject line = order.getJSONArray("items").getJSONObject(i);
					lines.put(new JSONObject().put("product_id", line.getInt("productid")).put("quantity", line.getInt("quantity")));
				}
				boolean delivery = order.getString("deliverymethod").endsWith("delivery");
				processed.put(new JSONObject().put("delivery_method", order.getString("deliverymethod")).put("document_status", 0)
						.put("leaf_points_used", order.getInt("leafpoints")).put("delivery_cost_by_location", delivery)
						.put("delivery_cost_by_weight", false).put("delivery_weight", order.getDouble("weight")).put("delivery_weight_cost", 0)
						.put("delivery_location_cost", order.getDouble("locationcost")).put("total_price", order.getDouble("total")).put("items", lines));
				total += order.getDouble("total");
				weight += order.getDouble("weight");
				if (order.getString("deliverymethod").equals("pickup") || order.getString("deliverymethod").equals("delivery")) online += order.getDouble("total");
				free = free || order.optBoolean("free");
				untilfree = Math.max(untilfree, order.optDouble("untilfree", 0));
			}
			combined.put("total_price", round2(total)).put("total_delivery_weight", weight).put("total_online_payment", round2(online))
					.put("free_delivery", free).put("amount_until_free_delivery", free ? 0 : untilfree).put("orders", processed);
			return status(1).put("combinedorder", combined);
		}
		if (!r.param("action").equals("submit")) return error(-1, "Unknown action.");

		List<JSONObject> rows = s.table("store_orders");
		String date = now();
		int parent = 0;
		for (JSONObject order : orders.values()) {
			int orderid = s.nextId(rows, "orderid");
			JSONObject row = new JSONObject().put("orderid", orderid).put("parentorderid", parent).put("storeid", store.getInt("id"))
					.put("userid", r.userid()).put("date", date).put("remark", r.param("remark")).put("deliverymethod", order.getString("deliverymethod"))
					.put("documentnumber", String.format("NM-%06d", orderid)).put("orderstatus", "in process").put("paid", false).put("paiddate", "")
					.put("subtotal", order.getDouble("subtotal")).put("totaltax", 0).put("totalprice", order.getDouble("total"))
					.put("items", order.getJSONArray("items")).put("deliverylocationcost", order.getDouble("locationcost")).put("deliveryweightcost", 0)
					.put("deliveryaddress", "").put("deliverytrackingurl", "").put("pickuptime", "").put("communitypickupcompany", "");
			String method = order.getString("deliverymethod");
			if (method.endsWith("delivery")) {
				row.put("deliveryaddress", String.join(", ", address.optString("address1"), address.optString("address2"), address.optString("city"),
						address.optString("postcode"), address.optString("state"), address.optString("country")).replaceAll("(, )+", ", "));
			} else if (method.endsWith("pickup") && !method.equals("cashoncommunitypickup")) {
				row.put("pickuptime", r.param("pickuptime"));
			} else {
				row.put("communitypickupcompany", company.getString("companyname"));
			}
			JSONObject arrival = order.optJSONObject("arrival");
			if (arrival != null) row.put(method.endsWith("delivery") ? "deliveryarrivaltime" : "communitypickuparrivaltime", arrival);
			rows.add(row);
			if (parent == 0) parent = orderid;

			for (int i = 0; i < order.getJSONArray("items").length(); i++) {
				JSONObject line = order.getJSONArray("items").getJSONObject(i);
				JSONObject p = State.find(s.products, "id", line.getInt("productid"));
				if (p.optInt("stockquantity", -1) >= 0) p.put("stockquantity", p.getInt("stockquantity") - line.getInt("quantity"));
			}
		}
		JSONObject settings = settingsOf(r.user);
		settings.put("leafpoints", settings.optInt("leafpoints") - points);
		if (address != null) {
			s.table("store_customer_addresses").removeIf(a -> a.optInt("userid") == r.userid() && a.optInt("storeid") == store.optInt("id"));
			s.table("store_customer_addresses").add(new JSONObject().put("userid", r.userid()).put("storeid", store.getInt("id")).put("address", address));
		}
		JSONArray extras = new JSONArray().put(new JSONObject().put("key", "storeid").put("value", "" + store.getInt("id")).put("type", "int"));
		s.table("pushes").add(new JSONObject().put("to", store.optInt("ownerid")).put("json", new JSONObject().put("type", "open_app")
				.put("content", "New order from " + r.user.optString("name")).put("extraIdentifier", "order" + parent)
				.put("android_activity", "com.leaf.app.store.CustomerOrdersActivity").put("android_intent", extras.toString())));
		return status(1).put("orderid", parent);
	}

	/** an order as the order screens read it, its split orders inside, with the other party of the order */
	static JSONObject orderJson(State s, JSONObject row, boolean forOwner) throws Exception {
		JSONObject store = State.find(s.stores, "id", row.getInt("storeid"));
		JSONObject o = new JSONObject(row.toString()).put("type", "storeorder").put("storename", store.getString("name"))
				.put("currency", store.getString("currency")).put("storephotos", store.optString("photos"));
		if (forOwner) o.put("orderuser", person(s, row.getInt("userid")));
		else o.put("storeowner", person(s, store.optInt("ownerid")));
		JSONArray split = new JSONArray();
		for (JSONObject other : s.table("store_orders")) {
			if (other.optInt("parentorderid") == row.getInt("orderid")) {
				split.put(new JSONObject(other.toString()).put("currency", store.getString("currency")));
			}
		}
		return o.put("splittedorders", split);
	}

	static int available(JSONObject coupon) throws JSONException {
		int qty = coupon.getInt("quantity");
		JSONArray used = coupon.getJSONArray("usedhistory");
		for (int i = 0; i < used.length(); i++) qty -= used.getJSONObject(i).getInt("quantity");
		return qty;
	}

	/** a bought coupon as the coupon screens read it; its QR code is its code */
	static JSONObject couponJson(State s, JSONObject coupon) throws Exception {
		JSONObject store = State.find(s.stores, "id", coupon.getInt("storeid"));
		JSONObject o = new JSONObject(coupon.toString()).put("type", "gpcoupon").put("qrcode", coupon.getString("code"))
				.put("storename", store.getString("name")).put("currency", store.getString("currency")).put("storephotos", store.optString("photos"))
				.put("owner", new JSONObject().put("userid", store.optInt("ownerid")).put("name", s.user(store.optInt("ownerid")).optString("name")));
		o.remove("code");
		return o;
	}

	/**
	 * Newest first, paged by the epoch seconds of the last row given (0: from the newest):
	 * lastloadedtimestamp, hasmore and the rows under key.
	 */
	static JSONObject page(List<JSONObject> rows, Request r, String key) throws Exception {
		rows.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
		long before = 0;
		try {
			before = Long.parseLong(r.param("lastloadedtimestamp"));
		} catch (NumberFormatException e) {
		}
		int per = Math.max(1, r.intParam("itemsperpage"));
		JSONArray out = new JSONArray();
		long last = before;
		boolean more = false;
		for (JSONObject row : rows) {
			if (before > 0 && epoch(row.getString("date")) >= before) continue;
			if (out.length() == per) {
				more = true;
				break;
			}
			out.put(row);
			last = epoch(row.getString("date"));
		}
		return status(1).put(key, out).put("lastloadedtimestamp", last).put("hasmore", more);
	}

	/** the user's orders and bought coupons in every store */
	static JSONObject myPurchase(State s, Request r) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject order : s.table("store_orders")) {
			if (order.optInt("parentorderid") == 0 && order.getInt("userid") == r.userid()) rows.add(orderJson(s, order, false));
		}
		for (JSONObject coupon : s.table("coupons")) {
			if (coupon.getInt("userid") == r.userid()) rows.add(couponJson(s, coupon));
		}
		return page(rows, r, "purchase");
	}

	/**
	 * One store's orders and coupons: mode=customer the user's own, mode=storeowner every
	 * customer's (the owner's only); orderid picks one order.
	 */
	static JSONObject customerOrders(State s, Request r) throws Exception {
		JSONObject store = State.find(s.stores, "id", r.intParam("storeid"));
		if (store == null) return error(-1, "Store not found.");
		boolean forOwner = r.param("mode").equals("storeowner");
		if (forOwner && store.optInt("ownerid") != r.userid()) return error(-1, "Only the store owner can see its customer orders.");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject order : s.table("store_orders")) {
			if (order.getInt("storeid") != store.getInt("id") || order.optInt("parentorderid") != 0) continue;
			if (!forOwner && order.getInt("userid") != r.userid()) continue;
			if (r.intParam("orderid") > 0 && order.getInt("orderid") != r.intParam("orderid")) continue;
			rows.add(orderJson(s, order, forOwner));
		}
		for (JSONObject coupon : s.table("coupons")) {
			if (r.intParam("orderid") > 0 || coupon.getInt("storeid") != store.getInt("id")) continue;
			if (forOwner || coupon.getInt("userid") == r.userid()) rows.add(couponJson(s, coupon));
		}
		return page(rows, r, "orders").put("storename", store.getString("name")).put("currency", store.getString("currency"));
	}

	static void countPendingReviews(State s, JSONObject user) throws Exception {
		int pending = 0;
		for (JSONObject coupon : s.table("coupons")) {
			JSONArray used = coupon.getJSONArray("usedhistory");
			for (int i = 0; coupon.getInt("userid") == user.getInt("userid") && i < used.length(); i++) {
				if (used.getJSONObject(i).getInt("rating") == 0) pending++;
			}
		}
		settingsOf(user).put("pending_review", pending);
	}

	/** the store owner redeems quantity of a customer's coupon; the buyer is asked to review it */
	static JSONObject useCoupon(State s, Request r) throws Exception {
		JSONObject coupon = State.find(s.table("coupons"), "id", r.intParam("couponid"));
		if (coupon == null) return error(-1, "Coupon not found.");
		if (State.find(s.stores, "id", coupon.getInt("storeid")).optInt("ownerid") != r.userid()) {
			return error(-1, "Only the store that sold this coupon can use it.");
		}
		int qty = r.intParam("quantity");
		if (qty < 1 || qty > available(coupon)) return error(-1, "Only " + available(coupon) + " of this coupon can be used.");
		JSONArray used = coupon.getJSONArray("usedhistory");
		int id = 0;
		for (int i = 0; i < used.length(); i++) id = Math.max(id, used.getJSONObject(i).getInt("id"));
		used.put(new JSONObject().put("id", id + 1).put("quantity", qty).put("rating", 0).put("review", "").put("date", now()));
		countPendingReviews(s, s.user(coupon.getInt("userid")));
		s.table("pushes").add(new JSONObject().put("to", coupon.getInt("userid")).put("json", new JSONObject().put("type", "review")));
		return status(1);
	}

	/** the buyer rates (1 to 5) a use of their coupon that is not rated yet */
	static JSONObject reviewCoupon(State s, Request r) throws Exception {
		JSONObject coupon = State.find(s.table("coupons"), "id", r.intParam("couponid"));
		if (coupon == null || coupon.getInt("userid") != r.userid()) return error(-1, "Coupon not found.");
		JSONObject used = findIn(coupon.getJSONArray("usedhistory"), "id", r.intParam("usedid"));
		if (used == null || used.getInt("rating") != 0) return error(-1, "This use has been reviewed.");
		int rating = r.intParam("rating");
		if (rating < 1 || rating > 5) return error(-1, "Please rate from 1 to 5.");
		used.put("rating", rating).put("review", r.param("review"));
		countPendingReviews(s, r.user);
		return status(1);
	}

	/**
	 * iwantto/barcode.php action=check with a coupon's code: the coupon as "gpcoupon" for the
	 * store that sold it, as "mygpcoupon" for its buyer; null when the string is no coupon's code.
	 */
	static JSONObject scannedCoupon(State s, Request r) throws Exception {
		if (!r.param("action").equals("check")) return null;
		JSONObject coupon = State.find(s.table("coupons"), "code", r.param("string"));
		if (coupon == null) return null;
		if (State.find(s.stores, "id", coupon.getInt("storeid")).optInt("ownerid") == r.userid()) {
			return couponJson(s, coupon).put("status_code", 1);
		}
		if (coupon.getInt("userid") == r.userid()) return couponJson(s, coupon).put("type", "mygpcoupon").put("status_code", 1);
		return error(-1, "This coupon is for another store.");
	}
}
