/*
 * Parses one purchase's JSON once in the constructor and keeps that JSON and its signature as
 * received. Keys read with optString come back as empty strings when absent, so only text that is
 * not a JSON object throws.
 */
package jp.co.dravalor.IAP.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON purchase data and the signature of that
 * data.
 */
public class Purchase {
    /**
     * Kept exactly as received, since a signature holds only for the text it was made over.
     */
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
