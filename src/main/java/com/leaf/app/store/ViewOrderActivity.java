/*
 * Shows one store order from the customer side. The order comes either as JSON passed in the
 * launching intent or, when only the store and order ids are given, from a
 * "store/customer-orders.php" request. showOrder fills the shared header (store name, date,
 * remark, the store owner or customer row, paid status). It calls addOrder once for the main order
 * and once for each entry in "splittedorders", so each part gets its own card in ordersLL. The
 * scroll view SV stays hidden until showOrder reaches the end of its owner section, so a failed
 * load or parse leaves an empty screen rather than a half-filled one.
 */
package com.leaf.app.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leaf.app.database.DB;
import com.leaf.app.obj.CartItem;
import com.leaf.app.obj.LeafActivity;
import com.leaf.app.util.API;
import com.leaf.app.util.F;
import com.leaf.app.util.UI;
import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewOrderActivity extends LeafActivity {
	
	/**
	 * Starts as the "orderid" intent extra (0 when absent), then showOrder overwrites it with the
	 * id of the order actually shown; reload_order matches on this value.
	 */
	private int orderid;
	/**
	 * Same life cycle as orderid: intent extra first, then the "storeid" of the shown order; sent
	 * as a request parameter by reload_order.
	 */
	private int storeid;
	/**
	 * The main order currently shown; split orders are only read inside showOrder's loop and are
	 * never kept in a field.
	 */
	private JSONObject orderobj;
	/**
	 * Written only in showOrder's branch where the order carries a "storeowner" object; stays
	 * false otherwise.
	 */
	private boolean paid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_view_order);
		__setSideMenuAndBackBtn(false, true);
		__setupWindowTitle(R.string.order);
		__delaySetupPage();
		
		// Hidden until showOrder makes it visible near its end, so nothing shows before the order
		// data is there.
		findViewById(R.id.SV).setVisibility(View.GONE);

	}
	
	/**
	 * Fetches the store's orders in customer mode and shows the one whose "orderid" equals the
	 * field; if the reply is not ok, has no match or fails to parse, nothing is shown and SV stays
	 * hidden.
	 */
	private void reload_order(final boolean notifyPaymentSuccess) {
		findViewById(R.id.SV).setVisibility(View.GONE);
		
		// Form-encoded parameters, e.g. storeid 12 and orderid 345 give
		// "storeid=12&orderid=345&mode=customer".
		String urlparam = "";
		urlparam += "storeid=" + storeid;
		urlparam += "&orderid=" + orderid;
		urlparam += "&mode=customer";
		
		API.postAsyncWithRetryButton(ctx, "store/customer-orders.php", urlparam, new API.APIResponseHandler() {
			@Override
			public void processResponse(API.APIResponse ar) {
				// The reply can arrive after the activity context is gone; in that case it is
				// dropped before any view is touched.
				if (ctx == null) return;
				
				if (ar.ok()) {
					try {
						JSONArray orders = ar.obj.getJSONArray("orders");
						if (orders.length() > 0) {
							for (int i=0; i<orders.length(); i++) {
								if (orders.getJSONObject(i).getInt("orderid") == orderid) {
									orderobj = orders.getJSONObject(i);
									showOrder();
									// Stops at the first matching order, so duplicates later in
									// the array are ignored.
									return; // found order
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}	

	@Override
	protected void setupPage() {
		// Order JSON in the intent takes precedence over the id extras; the ids are only used for
		// a server fetch when no JSON was passed.
		String orderjson = getIntent().getStringExtra("orderjson");
		orderid = getIntent().getIntExtra("orderid", 0);
		storeid = getIntent().getIntExtra("storeid", 0);
		
		if (orderjson != null) {
			try {
				orderobj = new JSONObject(orderjson);
				
				showOrder();
			} catch (JSONException e) {
				e.printStackTrace();
				// Unparseable order JSON closes the screen instead of leaving an empty page.
				finish();
			}
		}
		else if (storeid > 0 && orderid > 0) {
			// Both ids must be positive; the default 0 from a missing extra falls through to
			// finish().
			reload_order(false);
		}
		else {
			finish();
		}
	}
	
	/**
	 * Renders the main order and its split orders. Any exception is caught at the end, so fields
	 * set up to the failing step stay on screen; if it fails before SV is made visible, the page
	 * stays hidden.
	 */
	private void showOrder() {
		try {
			// Replaces the intent ids with the order's own ids, so a later reload_order asks for
			// this order.
			storeid = orderobj.getInt("storeid");
			orderid = orderobj.getInt("orderid");

			__setText(R.id.nameTV, orderobj.getString("storename"));

			String sqldatetime = orderobj.getString("date");
			Date sqldate = LeafUtility.convertSqlDateTimeToDate(sqldatetime);
			__setText(R.id.dateTV, LeafUtility.dateformatter_nicedatetime_withday.format(sqldate));
			
			LinearLayout ordersLL = (LinearLayout) findViewById(R.id.ordersLL);
			// Cleared first so rendering again does not add a second copy of the order cards.
			ordersLL.removeAllViews();
			

			// Starts the combined total with the main order's price; split order prices are added
			// below. Example: main 20.00 plus split orders 15.50 and 4.50 gives a combined 40.00.
			double total_price = orderobj.getDouble("totalprice");
			addOrder(orderobj);
			
			JSONArray splittedorders = orderobj.optJSONArray("splittedorders");
			if (splittedorders != null && splittedorders.length() > 0) {
				// show each splitted order and the combined total price of this order and all splitted orders
				
				for (int i=0; i<splittedorders.length(); i++) {
					JSONObject splittedorderobj = splittedorders.getJSONObject(i);
					addOrder(splittedorderobj);
					total_price += splittedorderobj.getDouble("totalprice");
				}
				
				__show(R.id.ordersSplittedTV);
				__setText(R.id.ordersSplittedTV, R.string.this_order_is_splitted);
				
				// The combined total uses the main order's currency for every part.
				String currency = orderobj.getString("currency");
				
				__show(R.id.finalTotalLL);
				
				TextView titletv = (TextView) findViewById(R.id.finalTotalTitleLL).findViewById(R.id.text);
				titletv.setText(R.string.combined_orders);
				
				__setText(R.id.finalTotalTV, getString(R.string.order_total) + ": " + currency + " " + F.formatPrice2DecimalPoint(total_price));
			}
			else {
				// With no split orders each card already shows its own total, so the
				// combined-total block and the split notice are hidden.
				__hide(R.id.finalTotalLL);
				__hide(R.id.ordersSplittedTV);
			}
			
			// getString makes "remark" a required key; a missing key throws and stops the rest of
			// showOrder.
			String remark = orderobj.getString("remark");
			if (remark.length() > 0) {
				__show(R.id.remarkLL);
				__setText(R.id.remarkTV, remark);
			}
			else {
				__hide(R.id.remarkLL);
			}
			
			JSONObject storeowner = orderobj.optJSONObject("storeowner");
			JSONObject orderuser = orderobj.optJSONObject("orderuser");
			
			// A "storeowner" object in the order both picks the owner row's contents and enables
			// the paid-status display further down.
			boolean asStoreOwner = (storeowner != null) ? true : false;
			
			if (storeowner == null && orderuser == null) {
				findViewById(R.id.ownerRL).setVisibility(View.GONE);
			}
			else {
				// Store owner data wins when both objects are present; the label below follows the
				// same choice.
				JSONObject r = storeowner != null ? storeowner : orderuser;
				
				((TextView) findViewById(R.id.ownerdesc)).setText(
						storeowner != null ? R.string.store_owner : R.string.customer);
				
				final int uid = r.optInt("userid", 0);
				// A missing or zero "userid" hides the whole row, so no profile or chat popup is
				// offered without a valid user.
				if (uid > 0) {
					String name = r.getString("name");
					
					// Name, md5 and email are passed to DB.saveOneUser before the row is filled;
					// each is a required key here.
					DB.saveOneUser(ctx, uid, name, r.getString("md5"), r.getString("email"), null);
					
					((TextView) findViewById(R.id.ownername)).setText(name);
					MyImageView ownerimg = ((MyImageView) findViewById(R.id.ownerimg));
					ownerimg.setupProfilePhoto(uid, LeafUI.convertDpToPx(ctx, 35));
					
					findViewById(R.id.ownerRL).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							UI.showUserOptionsPopup(ctx, uid, 0,
									new UI.UserOptions.Feature[]{UI.UserOptions.Feature.Profile,
									UI.UserOptions.Feature.Chat}, true, false);
						}
					});
				}
				else {
					findViewById(R.id.ownerRL).setVisibility(View.GONE);
				}
			}
			
			// Reached only when every step above succeeded.
			findViewById(R.id.SV).setVisibility(View.VISIBLE);
			

			
			if (asStoreOwner) {
				// paid status
				
				paid = orderobj.optBoolean("paid", false);
				if (paid) {
					__show(R.id.paidtv);
					
					// A "paiddate" that does not convert to a Date falls back to the plain "paid"
					// label instead of a date.
					Date date = LeafUtility.convertSqlDateTimeToDate(orderobj.getString("paiddate"));
					if (date != null) {
						String dstr = LeafUtility.dateformatter_nicedatetime_withday.format(date);
						__setText(R.id.paidtv, String.format(getString(R.string.paid_on_x), dstr));
					}
					else {
						__setText(R.id.paidtv, R.string.paid);
					}
				}
				else {
					__hide(R.id.paidtv);
				}
			}
			else {
				__hide(R.id.paidtv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inflates one order card and appends it to ordersLL. The card is added only as the last step,
	 * so a missing required key (JSONException) drops the whole card and leaves the other cards in
	 * place.
	 */
	private void addOrder(JSONObject orderobj) {
		try {
			LinearLayout ordersLL = (LinearLayout) findViewById(R.id.ordersLL);
			
			View infltwotextview = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_one_view_order, ordersLL, false);
			
			final String currency = orderobj.getString("currency");
			
			final String deliverymethod_str = orderobj.getString("deliverymethod");
			
			// Stay 0 and null for an unknown "deliverymethod" string. The title then has no method
			// line, the icon gets resource id 0, and the collection section is hidden at the end.
			int deliverymethod_string_resourceid = 0;
			int deliverymethod_iconid = 0;
			CartItem.DeliveryMethod deliverymethod = null;
			if (deliverymethod_str.equals("pickup")) {
				deliverymethod = CartItem.DeliveryMethod.Pickup;
				deliverymethod_string_resourceid = R.string.self_pickup_pay_online;
				deliverymethod_iconid = R.drawable.icon_shopping_bag;
			}
			else if (deliverymethod_str.equals("cashonpickup")) {
				deliverymethod = CartItem.DeliveryMethod.CashOnPickup;
				deliverymethod_string_resourceid = R.string.cash_on_pickup;
				deliverymethod_iconid = R.drawable.icon_shopping_bag;
			}
			else if (deliverymethod_str.equals("delivery")) {
				deliverymethod = CartItem.DeliveryMethod.Delivery;
				deliverymethod_string_resourceid = R.string.delivery_pay_online;
				deliverymethod_iconid = R.drawable.icon_truck;
			}
			else if (deliverymethod_str.equals("cashondelivery")) {
				deliverymethod = CartItem.DeliveryMethod.CashOnDelivery;
				deliverymethod_string_resourceid = R.string.cash_on_delivery;
				deliverymethod_iconid = R.drawable.icon_truck;
			}
			else if (deliverymethod_str.equals("cashoncommunitypickup")) {
				deliverymethod = CartItem.DeliveryMethod.CashOnCommunityPickup;
				deliverymethod_string_resourceid = R.string.cash_on_community_pickup;
				deliverymethod_iconid = R.drawable.icon_building;
			}
			
			
			TextView titletv = (TextView) infltwotextview.findViewById(R.id.titleLL).findViewById(R.id.text);
			// The method label gets its own line above the order number, e.g. "Cash on
			// delivery\nOrder number: X".
			String deliverymethod_string = (deliverymethod_string_resourceid > 0) ? (getString(deliverymethod_string_resourceid) + "\n") : "";
			titletv.setText(deliverymethod_string + getString(R.string.order_number) + ": " + orderobj.getString("documentnumber"));
			
			if (deliverymethod_string.length() > 0) {
				// Resizes only the method label prefix, and only when there is one.
				LeafUI.textviewSetRelativeSize(titletv, deliverymethod_string, 1.1f);
			}
			
			int imgsize = LeafUI.convertDpToPx(ctx, 30);
			MyImageView deliverymethod_icon = (MyImageView) infltwotextview.findViewById(R.id.imgright);
			deliverymethod_icon.filterColor = getResources().getColor(R.color.appSecondaryColor);
			deliverymethod_icon.setupResourcePhoto(deliverymethod_iconid, imgsize, imgsize);
			
			
			// Known statuses are matched case-insensitively and replaced by localized text; any
			// other value, including the empty default, is shown as received.
			String orderstatus = orderobj.optString("orderstatus", "");
			if (orderstatus.toLowerCase().equals("in process")) {
				orderstatus = getString(R.string.in_process);
			}
			else if (orderstatus.toLowerCase().equals("approved")) {
				orderstatus = getString(R.string.approved);
			}
			else if (orderstatus.toLowerCase().equals("rejected")) {
				orderstatus = getString(R.string.rejected);
			}
			else if (orderstatus.toLowerCase().equals("canceled")) {
				orderstatus = getString(R.string.canceled);
			}
			__setText(infltwotextview, R.id.statusTV, getString(R.string.status) + ": " + orderstatus);
			
			
			double subtotal_price = orderobj.optDouble("subtotal", 0);
			double tax_amount = orderobj.optDouble("totaltax", 0);
			
			// Subtotal and tax rows are shown only when tax is above zero; otherwise just the
			// total is shown.
			if (tax_amount > 0) {
				__setText(infltwotextview, R.id.subtotaltv, currency + " " + F.formatPrice2DecimalPoint(subtotal_price));
				__setText(infltwotextview, R.id.subtotallabeltv, getString(R.string.subtotal) + ":");
				__show(infltwotextview, R.id.subtotallabeltv);
				
				__setText(infltwotextview, R.id.totaltaxtv, currency + " " + F.formatPrice2DecimalPoint(tax_amount));
				__setText(infltwotextview, R.id.totaltaxlabeltv, getString(R.string.tax) + ":");
				__show(infltwotextview, R.id.totaltaxlabeltv);
			}
			else {
				__hide(infltwotextview, R.id.subtotaltv);
				__hide(infltwotextview, R.id.subtotallabeltv);
				__hide(infltwotextview, R.id.totaltaxtv);
				__hide(infltwotextview, R.id.totaltaxlabeltv);
			}
			
			__setText(infltwotextview, R.id.totallabeltv, getString(R.string.total) + ":");
			__setText(infltwotextview, R.id.totaltv, currency + " " + F.formatPrice2DecimalPoint(orderobj.getDouble("totalprice")));
			
			
			LinearLayout itemsLL = (LinearLayout) infltwotextview.findViewById(R.id.itemsLL);
			// Cleared so the freshly inflated card's item list starts empty.
			itemsLL.removeAllViews();
			
			final JSONArray itemsarr = orderobj.getJSONArray("items");
			if (itemsarr.length() > 0) {
				for (int j=0; j<itemsarr.length(); j++) {
					final JSONObject itemobj = itemsarr.getJSONObject(j);
					
					View inflfavitem = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_two_textview, itemsLL, false);
					
					final String photourl = itemobj.getString("photo");
					// An empty "photo" string leaves the image view in its layout default state.
					if (photourl.length() > 0) {
						int smallimgsize = LeafUI.convertDpToPx(ctx, 33);
						final MyImageView img = (MyImageView) inflfavitem.findViewById(R.id.img);
						
						img.setVisibility(View.VISIBLE);
						// The "sprod-" prefix here must match the cache file name the click
						// handler builds below.
						img.setupUrlPhoto_CacheOnly(photourl, 0, "sprod-", smallimgsize, smallimgsize);
						img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String filename = LeafUtility.getFilenameFromPath(photourl);
								File photofile = new File(ctx.getCacheDir(), "sprod-" + filename);
								// Opens the viewer only once the photo file exists in the cache
								// directory; before that the tap does nothing.
								if (photofile.exists()) {
									F.openViewPhotoActivity_WebPhoto(ctx, photourl, photofile);
								}
							} 
						});
					}
					
					int quantity = itemobj.getInt("quantity");
					((TextView) inflfavitem.findViewById(R.id.text)).setText(itemobj.getString("name") + " x " + quantity);
					double eachprice = itemobj.getDouble("unitprice_beforediscount");
					TextView textright = (TextView) inflfavitem.findViewById(R.id.textright);
					// Line total from the pre-discount unit price, e.g. quantity 3 at 2.50 shows
					// 7.50 on the right and "2.50 each" below.
					textright.setText(currency + " " + F.formatPrice2DecimalPoint(itemobj.getInt("quantity") * eachprice));
					textright.setVisibility(View.VISIBLE);
					TextView text2 = (TextView) inflfavitem.findViewById(R.id.text2);
					text2.setTextColor(0xff888888);
					text2.setText(String.format(getString(R.string.x_each), currency + " " + F.formatPrice2DecimalPoint(eachprice)));
					
					itemsLL.addView(inflfavitem);
					
					// discount
					
					int leafpoints = itemobj.optInt("leafpoints");
					double leafpoints_discount = itemobj.optDouble("totaldiscount", 0);
					// A discount row follows the item only when "totaldiscount" is positive; it
					// names the leaf points used when that count is above zero and shows the
					// amount with a leading minus.
					if (leafpoints_discount > 0) {
						View inflitemattritem = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_two_textview, itemsLL, false);
						String text = getString(R.string.discount);
						
						if (leafpoints > 0) {
							text = String.format(getString(R.string.discount_using_x_leaf_points), "" + leafpoints);
						}
						
						((TextView) inflitemattritem.findViewById(R.id.text)).setText("  " + "+" + "  " + text);
						((TextView) inflitemattritem.findViewById(R.id.textright)).setVisibility(View.VISIBLE);
						((TextView) inflitemattritem.findViewById(R.id.textright)).setText("- " + currency + " " + F.formatPrice2DecimalPoint(leafpoints_discount));
						inflitemattritem.findViewById(R.id.text2).setVisibility(View.GONE);
						
						itemsLL.addView(inflitemattritem);
					}
					
					// attributes
					
					JSONArray attributes = itemobj.optJSONArray("attributes");
					if (attributes != null && attributes.length() > 0) {
						for (int k=0; k<attributes.length(); k++) {
							JSONObject obj = attributes.getJSONObject(k);
							// Each attribute row shows the item quantity next to its name and the
							// attribute "price" as given.
							double price = obj.getDouble("price");
							
							View inflitemattritem = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_two_textview, itemsLL, false);
							((TextView) inflitemattritem.findViewById(R.id.text)).setText("  " + "+" + "  " + obj.getString("name") + " x " + quantity);
							((TextView) inflitemattritem.findViewById(R.id.textright)).setVisibility(View.VISIBLE);
							((TextView) inflitemattritem.findViewById(R.id.textright)).setText(currency + " " + F.formatPrice2DecimalPoint(price));
							inflitemattritem.findViewById(R.id.text2).setVisibility(View.GONE);
							itemsLL.addView(inflitemattritem);
						}
					}
				}
				
				// The delivery fee row is built only inside the non-empty items branch, for
				// delivery, cash on delivery and community pickup.
				if (deliverymethod == CartItem.DeliveryMethod.CashOnDelivery || deliverymethod == CartItem.DeliveryMethod.Delivery || deliverymethod == CartItem.DeliveryMethod.CashOnCommunityPickup) {
					double deliverylocationcost = orderobj.getDouble("deliverylocationcost");
					double delivery_fee_without_discount = deliverylocationcost + orderobj.getDouble("deliveryweightcost");
					// The sum is clamped at zero and then picks the label, e.g. location 5.00 plus
					// weight -7.00 gives -2.00, shown as 0.00 with the free delivery text.
					if (delivery_fee_without_discount < 0) delivery_fee_without_discount = 0;
					
					View inflitemattritem = LayoutInflater.from(ctx.getBaseContext()).inflate(R.layout.infl_two_textview, itemsLL, false);
					((TextView) inflitemattritem.findViewById(R.id.text)).setText("  " + "+" + "  " + getString(delivery_fee_without_discount > 0 ? R.string.delivery_cost : R.string.free_delivery));
					((TextView) inflitemattritem.findViewById(R.id.textright)).setVisibility(View.VISIBLE);
					((TextView) inflitemattritem.findViewById(R.id.textright)).setText(currency + " " + F.formatPrice2DecimalPoint(delivery_fee_without_discount));
					inflitemattritem.findViewById(R.id.text2).setVisibility(View.GONE);

					itemsLL.addView(inflitemattritem);
				}
			}
			
			
			if (deliverymethod == CartItem.DeliveryMethod.CashOnDelivery || deliverymethod == CartItem.DeliveryMethod.Delivery) {
				__setText(infltwotextview, R.id.collectionTitleTV, getString(R.string.delivery));

				String delivery_address_str = orderobj.optString("deliveryaddress");
				
				// The arrival window is appended only when that object is present; its times are
				// parsed as "HH:mm".
				JSONObject deliverytimeobj = F.getSingleJsonObjectByKey(orderobj, "deliveryarrivaltime");
				if (deliverytimeobj != null) {
					String deliverytime_start = deliverytimeobj.getString("starttime");
					String deliverytime_end = deliverytimeobj.getString("endtime");
					
					Date start = LeafUtility.convertStringToDate(deliverytime_start, "HH:mm");
					Date end = LeafUtility.convertStringToDate(deliverytime_end, "HH:mm");
					
					delivery_address_str = delivery_address_str + "\n\n" + getString(R.string.desired_delivery_arrival_time) + "\n" + LeafUtility.dateformatter_nicetime.format(start) + " - " + LeafUtility.dateformatter_nicetime.format(end);
				}
				
				// Required key even when empty; an empty string adds no tracking section.
				String delivery_tracking_url = orderobj.getString("deliverytrackingurl");
				if (delivery_tracking_url.length() > 0) {
					delivery_address_str += "\n\n" + getString(R.string.shipment_tracking_url) + "\n" + delivery_tracking_url;
				}
				
				__setText(infltwotextview, R.id.collectionTV, delivery_address_str);
				// Bolds the two section headings inside the combined address text.
				LeafUI.textviewMakeBold((TextView) infltwotextview.findViewById(R.id.collectionTV), "" + getString(R.string.desired_delivery_arrival_time));
				LeafUI.textviewMakeBold((TextView) infltwotextview.findViewById(R.id.collectionTV), "" + getString(R.string.shipment_tracking_url));

			}
			else if (deliverymethod == CartItem.DeliveryMethod.CashOnPickup || deliverymethod == CartItem.DeliveryMethod.Pickup) {
				__setText(infltwotextview, R.id.collectionTitleTV, getString(R.string.self_pickup));

				String pickup_time = orderobj.getString("pickuptime");
				// A pickup time that does not convert to a Date shows "no specific time". A valid
				// one is formatted back into SQL date-time text before convertToSmartDateTime.
				Date date = LeafUtility.convertSqlDateTimeToDate(pickup_time);
				if (date != null) {
					__setText(infltwotextview, R.id.collectionTV, String.format(getString(R.string.selected_pickup_at_x), LeafUtility.convertToSmartDateTime(ctx, LeafUtility.dateformatter_sqldatetime.format(date))));
				}
				else {
					__setText(infltwotextview, R.id.collectionTV, getString(R.string.no_specific_time));
				}
			}
			else if (deliverymethod == CartItem.DeliveryMethod.CashOnCommunityPickup) {
				__setText(infltwotextview, R.id.collectionTitleTV, getString(R.string.community_pickup_location));

				// optString gives an empty string when there is no company, so the text may start
				// directly with the arrival window.
				String collectionstr = orderobj.optString("communitypickupcompany");
				
				JSONObject pickuptimeobj = F.getSingleJsonObjectByKey(orderobj, "communitypickuparrivaltime");
				if (pickuptimeobj != null) {
					String pickuptime_start = pickuptimeobj.getString("starttime");
					String pickuptime_end = pickuptimeobj.getString("endtime");
					
					Date start = LeafUtility.convertStringToDate(pickuptime_start, "HH:mm");
					Date end = LeafUtility.convertStringToDate(pickuptime_end, "HH:mm");
					
					collectionstr = collectionstr + "\n\n" + getString(R.string.desired_community_pickup_arrival_time) + "\n" + LeafUtility.dateformatter_nicetime.format(start) + " - " + LeafUtility.dateformatter_nicetime.format(end);
				}
				
				__setText(infltwotextview, R.id.collectionTV, collectionstr);
				LeafUI.textviewMakeBold((TextView) infltwotextview.findViewById(R.id.collectionTV), "" + getString(R.string.desired_community_pickup_arrival_time));
			}
			else {
				__hide(infltwotextview, R.id.collectionTitleTV);
				__hide(infltwotextview, R.id.collectionTV);
			}

			ordersLL.addView(infltwotextview);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	
	
	@Override
	public void onBackPressed() {
		// When __onBackPressedBehaviors returns false, the default back handling is skipped.
		if (!__onBackPressedBehaviors()) return;
		
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
}
