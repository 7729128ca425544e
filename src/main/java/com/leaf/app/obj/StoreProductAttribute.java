package com.leaf.app.obj;

/**
 * An option that can be added to a product, parsed by StoreProduct (attrid, name, price, photo).
 */
public class StoreProductAttribute {
    public int attributeId;
    public String attributeName;
    public double attributePrice;
    public String attributePhotoUrl;
}
