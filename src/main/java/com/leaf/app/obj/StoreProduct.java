/*
 * Builds store product records from JSON and answers questions about them. fromJsonArray passes
 * each array entry to fromJSONObject. That method copies the product fields and derives the pickup
 * and delivery flags from both the JSON and the owning Store's payment and location settings. It
 * also splits the photo list and builds the attribute list. One static list of favorite product
 * ids is shared by every instance; the parser adds to it, and isFavoriteProduct and
 * setFavoriteProduct read and change it.
 */
package com.leaf.app.obj;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreProduct {

    public Store storeObj;
    public int productId;
    public String productName, productDesc;
    public int categoryId;
    public String categoryName;

    public boolean allowOrder;
    public int maxLeafPoints;
    public int minOrder, maxOrder;
    public double normalPrice, discountedPrice;
    public double weight;

    public boolean allowPickup, allowDelivery;
    public boolean allowCashOnPickup, allowCashOnDelivery, allowCashOnCommunityPickup;

    /**
     * -1 is also what the parser stores when stockquantity or readyminutes is absent.
     */
    public int stockQuantity = -1;
    public boolean lowStockWarning;
    public int readyMinutes = -1;
    public String unitOfMeasurement;
    public String specifications;

    public ArrayList<StoreProductAttribute> attributes = new ArrayList<StoreProductAttribute>();
    public ArrayList<String> productPhotoUrls = new ArrayList<String>();

    /**
     * Scans in order and returns the first attribute with that id, or null when the list is empty
     * or nothing matches.
     */
    public StoreProductAttribute getAttributeById(int attrid) {
        ArrayList<StoreProductAttribute> attrs = attributes;
        if (attrs.size() > 0) {
            for (int i = 0; i < attrs.size(); i++) {
                StoreProductAttribute attr = attrs.get(i);
                if (attr.attributeId == attrid) return attr;
            }
        }
        return null;
    }

    /**
     * True when any one of the five flags is set; the parser clears flags the store cannot
     * support, so this can be false even when the JSON enabled them.
     */
    public boolean hasAtLeastOneDeliveryMethod() {
        return allowPickup || allowCashOnPickup || allowDelivery || allowCashOnDelivery || allowCashOnCommunityPickup;
    }

    /**
     * Shared by all products and created on first write; while it is still null, isFavoriteProduct
     * reports false.
     */
    private static ArrayList<Integer> favoriteProductId;

    public static boolean isFavoriteProduct(int productid) {
        if (favoriteProductId == null) return false;
        return favoriteProductId.contains(productid);
    }

    public static void setFavoriteProduct(int productid, boolean favorite) {
        if (favoriteProductId == null) favoriteProductId = new ArrayList<Integer>();
        if (favorite) {
            if (!favoriteProductId.contains(productid)) favoriteProductId.add(productid);
        } else {
            // Integer.valueOf makes this remove the id by value; passing the int would remove by
            // list index.
            favoriteProductId.remove(Integer.valueOf(productid));
        }
    }

    /**
     * get* keys are required: a missing or mistyped one raises JSONException, which is printed and
     * turns into null. opt* keys fall back to the defaults given.
     */
    public static StoreProduct fromJSONObject(Store storeobj, JSONObject json) {
        try {
            StoreProduct obj = new StoreProduct();
            obj.storeObj = storeobj;
            obj.productId = json.getInt("id");
            obj.productName = json.getString("name");
            obj.productDesc = json.getString("desc");
            obj.categoryId = json.getInt("catid");
            obj.categoryName = json.getString("catname");

            // The favorite is recorded before later keys are read, so it stays recorded even if
            // parsing then returns null; a false flag never clears an earlier entry.
            boolean isfav = json.optBoolean("favorite", false);
            if (isfav) setFavoriteProduct(obj.productId, true);

            obj.allowOrder = json.optBoolean("alloworder", false);
            obj.minOrder = json.optInt("minorder", 1);
            obj.maxOrder = json.optInt("maxorder", 1);
            obj.maxLeafPoints = json.optInt("maxleafpoints", 0);
            obj.normalPrice = json.getDouble("normalprice");
            obj.discountedPrice = json.getDouble("discountedprice");
            obj.unitOfMeasurement = json.optString("uom");

            // Online pickup and delivery need the store to accept online payment, and both kinds
            // of delivery need at least one store delivery location. Example: with no online
            // payment and allowpickup true, allowPickup is false, while allowcashonpickup is still
            // copied as sent.
            boolean acceptpayonline = storeobj.acceptOnlinePayment;
            boolean allowdd = storeobj.deliveryLocations != null && storeobj.deliveryLocations.size() > 0;
            obj.allowPickup = acceptpayonline && json.optBoolean("allowpickup", false);
            obj.allowCashOnPickup = json.optBoolean("allowcashonpickup", false);
            obj.allowDelivery = acceptpayonline && json.optBoolean("allowdelivery", false) && allowdd;
            obj.allowCashOnDelivery = json.optBoolean("allowcashondelivery", false) && allowdd;
            obj.allowCashOnCommunityPickup = storeobj.communityPickupLocations != null && storeobj.communityPickupLocations.size() > 0 && json.optBoolean("allowcashoncommunitypickup", false);

            obj.stockQuantity = json.optInt("stockquantity", -1);
            obj.lowStockWarning = json.optBoolean("lowstockwarning", false);
            obj.readyMinutes = json.optInt("readyminutes", -1);

            obj.weight = json.getDouble("weight");

            obj.specifications = json.optString("specifications");

            // photos is a required comma-separated string; an empty value adds no URLs and
            // "a.jpg,b.jpg" adds two.
            String photos = json.getString("photos");
            if (photos.length() > 0) {
                String[] photo_urls = photos.split(",");
                obj.productPhotoUrls.addAll(Arrays.asList(photo_urls));
            }

            // Attributes are optional, but each entry needs all four keys; one bad entry makes the
            // whole product null.
            JSONArray attrs = json.optJSONArray("attributes");
            if (attrs != null && attrs.length() > 0) {
                for (int i = 0; i < attrs.length(); i++) {
                    JSONObject jo = attrs.getJSONObject(i);
                    StoreProductAttribute attr = new StoreProductAttribute();
                    attr.attributeId = jo.getInt("attrid");
                    attr.attributeName = jo.getString("name");
                    attr.attributePrice = jo.getDouble("price");
                    attr.attributePhotoUrl = jo.getString("photo");
                    obj.attributes.add(attr);
                }
            }

            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null or empty input gives an empty list; products that fail to parse are skipped.
     */
    public static ArrayList<StoreProduct> fromJsonArray(Store storeobj, JSONArray array) {
        ArrayList<StoreProduct> arraylist = new ArrayList<StoreProduct>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jo = array.getJSONObject(i);
                    StoreProduct obj = fromJSONObject(storeobj, jo);
                    if (obj != null) arraylist.add(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return arraylist;
    }
}
