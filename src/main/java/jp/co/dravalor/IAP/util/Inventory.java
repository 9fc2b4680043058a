/*
 * Holds what one inventory query found, in two maps keyed by SKU that only IabHelper fills through
 * the package-private adders. A repeated SKU replaces the earlier entry but keeps its place in
 * insertion order, and unknown SKUs look up as null; the SKU lists are fresh copies.
 */
package jp.co.dravalor.IAP.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The products' details and the owned purchases that one inventory query found.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    public List<String> getAllDetailsSkus() {
        return new ArrayList<String>(mSkuMap.keySet());
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
