/*
 * Parses one product's JSON once; missing keys become empty strings through optString, and only
 * text that is not a JSON object throws, which the inventory query reports as BAD_RESPONSE.
 */
package jp.co.dravalor.IAP.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service reports them in JSON.
 */
public class SkuDetails {
    private final String mSku;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        // The price is the store's formatted display text, not a number.
        mPrice = o.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }
}
