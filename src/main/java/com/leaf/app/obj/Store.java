/*
 * Models a shop decoded from a server JSON object, with its products, delivery settings, opening
 * hours and customer address, and answers whether it is open at a given moment. fromJSONObject
 * fills the fields, computes the distance from the last stored location and hands nested arrays to
 * the parsers of the related types. fromJsonArray applies it to each element and skips failures. A
 * static favorites list is shared by all instances: parsing a store flagged favorite adds its id,
 * and setFavoriteStore adds or removes ids.
 */
package com.leaf.app.obj;

import com.google.android.gms.maps.model.LatLng;
import com.leaf.app.util.F;
import com.leaf.app.util.Settings;
import com.leaf.common.LeafUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	public int storeId, categoryId;
    public String storeName, storeDesc, address, website, storeCurrency, categoryName, categoryNameTranslationKey;
    public boolean allowOrderWhenClosed, allowOrderLocalOnly, acceptOnlinePayment;
	public int leafPointsValue;
    public double lat, lng;
    public double distanceKm, advertiseKm, serviceKm;
    public JSONArray openingHours;
    public ArrayList<String> storePhotoUrls;
	public boolean loadedAllProducts;
    public ArrayList<StoreProduct> products;
	public ArrayList<StoreDeliveryLocation> deliveryLocations;
	public ArrayList<StoreWeightCost> weightCosts;
	public ArrayList<StoreDeliveryArrivalOption> deliveryArrivalOptions;
	public String refundPolicy, shippingPolicy;
	public ArrayList<StoreCommunityPickupLocation> communityPickupLocations;
	/**
	 * Shared by all stores and created on the first setFavoriteStore call; null means no favorite
	 * has been recorded yet.
	 */
	private static ArrayList<Integer> favoriteStoreId;
	public JSONObject storeOwner;
	public JSONObject storeJson;
	public StoreCustomerAddress customerAddress;
	public int customerId;


	/**
	 * Gives products, photos and delivery locations empty lists so a store built without JSON can
	 * be searched; weightCosts, deliveryArrivalOptions and communityPickupLocations stay null
	 * until fromJSONObject sets them.
	 */
	public Store(){
		loadedAllProducts = false;
		products = new ArrayList<>();
		storePhotoUrls = new ArrayList<>();
		deliveryLocations = new ArrayList<>();
	}
	
	/**
	 * Linear search by productId; returns the first match, or null when the list is null, empty or
	 * has no match.
	 */
	public StoreProduct getStoreProductById(int id){
    	if (products != null && products.size() > 0){
    		for (int k = 0; k < products.size(); k++){
    			if (products.get(k).productId == id) return products.get(k);
    		}
    	}
    	return null;
    }

    /**
     * Returns true when the moment in calendar falls strictly inside one of the opening slots for
     * its weekday. openingHours holds arrays indexed with Monday as 0, each with objects carrying
     * "start" and "end" as HH:mm. Only the slots at the checked weekday's index are compared. A
     * null openingHours or any parse or JSON error is printed and yields false.
     */
    public boolean isOpen(Calendar calendar){
        boolean isOpen = false;
        try{
            JSONArray openingHours = this.openingHours;
            int dayOfWeek = LeafUtility.getDayOfWeek_Monday0(calendar);
            for (int i=0; i<7; i++){
                JSONArray dayOfWeekList = openingHours.optJSONArray(i);
                if (dayOfWeekList != null && dayOfWeekList.length() > 0){
                    for (int j = 0; j < dayOfWeekList.length(); j++){

                        JSONObject openTime = dayOfWeekList.getJSONObject(j);

                        if (i == dayOfWeek){

                            // Copies the checked date and replaces only its hour and minute with
                            // the slot's start, so the slot is compared on the same day.
                            Calendar startDateCalendar = Calendar.getInstance();
                            startDateCalendar.setTime(calendar.getTime());
                            Date startDate = LeafUtility.convertStringToDate(openTime.getString("start") + ":00","HH:mm:ss");
                            startDateCalendar.set(java.util.Calendar.HOUR_OF_DAY, startDate.getHours());
                            startDateCalendar.set(java.util.Calendar.MINUTE, startDate.getMinutes());
                            startDate = startDateCalendar.getTime();

                            Calendar endDateCalendar = Calendar.getInstance();
                            endDateCalendar.setTime(calendar.getTime());
                            Date endDate = LeafUtility.convertStringToDate(openTime.getString("end") + ":59","HH:mm:ss");
                            endDateCalendar.set(java.util.Calendar.HOUR_OF_DAY, endDate.getHours());
                            endDateCalendar.set(java.util.Calendar.MINUTE, endDate.getMinutes());
                            endDate = endDateCalendar.getTime();
                            // closing time not after opening time means the store closes on the next day
                            if (endDate.equals(startDate) || endDate.before(startDate)){
                                endDateCalendar.add(Calendar.HOUR, 24);
                                endDate = endDateCalendar.getTime();
                            }

                            Date checkDate = calendar.getTime();
                            // Both bounds are exclusive, so the exact start instant is not open;
                            // the first matching slot ends the inner loop.
                            if (checkDate.after(startDate) && checkDate.before(endDate)){
                                isOpen = true;
                                break;
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return isOpen;
    }



	public static boolean isFavoriteStore(int storeId){
		if (favoriteStoreId == null) return false;
		return favoriteStoreId.contains(storeId);
	}
	public static void setFavoriteStore(int storeId, boolean isFavorite){
		if (favoriteStoreId == null){
			favoriteStoreId = new ArrayList<>();
		}
		if (isFavorite){
			if (!favoriteStoreId.contains(storeId)) favoriteStoreId.add(storeId);
		}else{
			// The Integer cast selects remove(Object); without it remove(int) would treat the id
			// as a list index.
			favoriteStoreId.remove((Integer)storeId);
		}
	}


	/**
	 * Returns null when any key read with get is missing or has the wrong type, since those calls
	 * throw JSONException; keys read with opt fall back to the defaults shown.
	 */
	public static Store fromJSONObject(JSONObject jsonObject) {
		String lastLocation = Settings.lastlocation;
		try{
			Store newstore = new Store();
			newstore.storeJson = jsonObject;
			newstore.storeId = jsonObject.getInt("id");
			newstore.storeName = jsonObject.getString("name");
			newstore.storeDesc = jsonObject.getString("desc");
			newstore.storeCurrency = jsonObject.getString("currency");
			newstore.address = jsonObject.getString("address");
			newstore.website = jsonObject.getString("website");
			newstore.categoryId = jsonObject.getInt("catid");
			newstore.categoryName = jsonObject.getString("catname");
			newstore.categoryNameTranslationKey = jsonObject.getString("catname_transkey");
			newstore.advertiseKm = jsonObject.getDouble("advertisekm");
			newstore.serviceKm = jsonObject.getDouble("servicekm");
			if (jsonObject.optBoolean("favorite", false)){
				Store.setFavoriteStore(newstore.storeId, true);
			}
			newstore.lat = jsonObject.getDouble("lat");
			newstore.lng = jsonObject.getDouble("lng");
			newstore.leafPointsValue = jsonObject.optInt("leafpointsvalue", 0);
			newstore.allowOrderWhenClosed = jsonObject.optBoolean("alloworder_whenclosed", true);
			newstore.allowOrderLocalOnly = jsonObject.optBoolean("alloworder_localonly", false);
			newstore.acceptOnlinePayment = jsonObject.optBoolean("acceptonlinepayment", false);

			// Distance stays Double.MAX_VALUE unless a last location is stored and both store
			// coordinates are non-zero.
			double distance = Double.MAX_VALUE;
			if (lastLocation != null && lastLocation.length() > 0) {
				if (newstore.lat != 0 && newstore.lng != 0) {
					// The stored location string becomes the origin through
					// F.splitCoordinatesToLatLng, and the result is in kilometres.
					LatLng origin = F.splitCoordinatesToLatLng(lastLocation);
					LatLng destination = new LatLng(newstore.lat, newstore.lng);

					distance = LeafUtility.getDistanceFromLatLonInKm(origin.latitude, origin.longitude, destination.latitude, destination.longitude);
				}
			}
			newstore.distanceKm = distance;

			newstore.storeOwner = F.getSingleJsonObjectByKey(jsonObject, "owner");
			newstore.openingHours = jsonObject.optJSONArray("openinghours");
			// The delivery location, arrival option and pickup parsers shown here return empty
			// lists when the array is absent.
			newstore.deliveryLocations = StoreDeliveryLocation.fromJsonArray(jsonObject.optJSONArray("deliverylocations"));
			newstore.weightCosts = StoreWeightCost.fromJsonArray(jsonObject.optJSONArray("weightcosts"));
			newstore.deliveryArrivalOptions = StoreDeliveryArrivalOption.fromJsonArray(jsonObject.optJSONArray("deliveryarrivaloptions"));
			newstore.refundPolicy = jsonObject.optString("refundpolicy");
			newstore.shippingPolicy = jsonObject.optString("shippingpolicy");
			newstore.communityPickupLocations = StoreCommunityPickupLocation.fromJsonArray(jsonObject.optJSONArray("communitypickuplocations"));
			newstore.loadedAllProducts = jsonObject.optBoolean("loaded_all_products", false);
			// Unlike the optional arrays above, "product" is required, and each product is given
			// the new store.
			newstore.products = StoreProduct.fromJsonArray(newstore, jsonObject.getJSONArray("product"));
			// When the object passed is null, customerAddress stays null.
			newstore.customerAddress = StoreCustomerAddress.fromJsonObject(F.getSingleJsonObjectByKey(jsonObject, "customer_address"));
			newstore.customerId = jsonObject.optInt("id_customer", 0);

            // photos is required and comma-separated; an empty string leaves the list empty, while
            // "a.jpg,b.jpg" yields two URLs.
            String storePhotoUrls = jsonObject.getString("photos");
            if (storePhotoUrls.length() > 0){
                String[] photoUrls = storePhotoUrls.split(",");
                newstore.storePhotoUrls.addAll(Arrays.asList(photoUrls));
            }
			return newstore;

		}catch (JSONException e){
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Parses the elements in order and leaves out any that fail or are not objects; a null or
	 * empty array gives an empty list.
	 */
	public static ArrayList<Store> fromJsonArray(JSONArray jsonArray){
		ArrayList<Store> out = new ArrayList<>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i=0; i<jsonArray.length(); i++){
				try {
					Store dd = Store.fromJSONObject(jsonArray.getJSONObject(i));
					if (dd != null) out.add(dd);
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
		return out;
	}

}
