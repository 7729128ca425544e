package com.leaf.app.obj;

import java.util.ArrayList;

/**
 * A product being added to a store's cart; DB.cartAddItem stores it as one JSON entry.
 */
public class CartItem {

    // Lowercased, the names are the stored "deliverymethod" values, e.g. "cashonpickup".
    public enum DeliveryMethod { Pickup, CashOnPickup, Delivery, CashOnDelivery, CashOnCommunityPickup }

    public int productId;
    public int quantity;
    // Attribute ids; an id added twice is ordered twice.
    public ArrayList<Integer> attributes = new ArrayList<Integer>();
    public DeliveryMethod deliveryMethod;
    public double unitPrice;
    public int maxLeafPoints; // per unit
    public int useLeafPoints;
    public double leafPointsSavedTotal;
}
