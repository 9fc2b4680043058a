/*
 * Imitates Play's version-3 billing service in process, keeping products, owned purchases and
 * consume tokens in maps, and fixing each purchase's result at the moment its buy intent is asked
 * for.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's billing service, which is not rebuilt here. It knows the products it
 * is given and answers unpaid: nothing is owned and no purchase is paid unless a test's own call
 * (setPaid, own) says so. What its purchase screen hands back is getBuyResult().
 */
public class InAppBillingStandIn extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int ERROR = 6;
    private final Context mContext;
    private final Map<String, String> mProducts = new LinkedHashMap<String, String>();
    private final Map<String, String> mOwned = new LinkedHashMap<String, String>();
    private final Map<String, String> mTokens = new LinkedHashMap<String, String>();
    private boolean mPaid = false;
    private int mOrders = 0;
    private Intent mBuyResult = null;

    public InAppBillingStandIn(Context context) {
        mContext = context;
    }

    public void addProduct(String sku, String title, String description, String price) throws JSONException {
        mProducts.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("description", description).put("price", price).toString());
    }

    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    public void own(String sku) throws JSONException {
        mOwned.put(sku, purchaseData(sku, ""));
    }

    public Intent getBuyResult() {
        return mBuyResult;
    }

    /**
     * Not Google's signature: a digest of the data, for a test's verifier to check.
     */
    public static String sign(String purchaseData) {
        return Integer.toHexString(purchaseData.hashCode());
    }

    private String purchaseData(String sku, String payload) throws JSONException {
        mOrders++;
        mTokens.put("token." + sku + "." + mOrders, sku);
        return new JSONObject().put("orderId", "GPA.STANDIN-" + mOrders).put("packageName", mContext.getPackageName())
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", payload).put("purchaseToken", "token." + sku + "." + mOrders).toString();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? OK : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (mProducts.containsKey(sku)) {
                details.add(mProducts.get(sku));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (!mProducts.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", 4);
            return answer;
        }
        // Unlike Play, which answers 7 for an item already owned, this stub sells an owned item
        // again and replaces its stored purchase.
        mBuyResult = new Intent();
        if (mPaid) {
            try {
                String data = purchaseData(sku, developerPayload);
                mOwned.put(sku, data);
                mBuyResult.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        mBuyResult.putExtra("RESPONSE_CODE", mPaid ? OK : ERROR);
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> signatures = new ArrayList<String>();
        for (String data : mOwned.values()) {
            signatures.add(sign(data));
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwned.keySet()));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwned.values()));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String sku = mTokens.remove(purchaseToken);
        return sku != null && mOwned.remove(sku) != null ? OK : 8;
    }
}
