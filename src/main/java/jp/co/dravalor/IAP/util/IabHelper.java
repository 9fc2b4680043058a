/*
 * Binds to Google Play's billing service, then queries owned purchases and product details,
 * launches purchase flows and consumes purchases. startSetup must report success before the other
 * calls, since they use mService, which only onServiceConnected sets and which dispose or a
 * disconnect clears. Each remote call runs on a new thread from runAsync, and the listeners of
 * these calls get their results through runOnUiThread. A purchase flow keeps its listener and
 * request code until handleActivityResult matches them, and a purchase from the flow or an
 * inventory query is kept only if Verify.runVerifyPurchase accepts it.
 */
package jp.co.dravalor.IAP.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import jp.co.dravalor.IAP.Verify;

/**
 * Talks to Google Play's in-app billing service, version 3, bound by intent. Work that waits on
 * the service runs on a worker thread, and the listeners are called back on the UI thread. A
 * purchase, bought or owned, counts only once Verify accepts it.
 */
public class IabHelper {
    private static final String TAG = "jp.co.dravalor.IAP.util.IabHelper";

    /**
     * Non-negative codes come from the billing service; the negative ones are this helper's own,
     * for failures on the app's side.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Billing API version sent with every service call and checked by isBillingSupported.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Activity mActivity;
    private boolean mDebugLog = false;
    private IInAppBillingService mService = null;
    private ServiceConnection mServiceConn = null;
    /**
     * Request code of the purchase flow in progress; handleActivityResult matches results against
     * it.
     */
    private int mRequestCode = 0;
    /**
     * Set only once a buy screen is launched, and cleared when its result is handled, when sending
     * fails, or by dispose, so a flow delivers at most one result.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener = null;

    public IabHelper(Activity activity) {
        mActivity = activity;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("startSetup");
        // The intent names the billing service and is limited to the Play Store package, so only
        // that package can answer the bind.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When no service answers the intent, the listener is called at once on the caller's
        // thread with BILLING_UNAVAILABLE and nothing is bound.
        if (mActivity.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a dropped connection mService is null until the service connects again.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // isBillingSupported is a remote call, so it runs off the UI thread; the listener
                // still gets its result on the UI thread.
                runAsync(new Runnable() {
                    @Override
                    public void run() {
                        IabResult result;
                        try {
                            int response = mService.isBillingSupported(API_VERSION, mActivity.getPackageName(), ITEM_TYPE_INAPP);
                            // The service's code is kept as is: 0 means in-app billing v3 is
                            // supported, and anything else is a failure to IabResult.
                            result = new IabResult(response, "Billing v3 support: " + response);
                        } catch (RemoteException e) {
                            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up.");
                        }
                        final IabResult setupResult = result;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onIabSetupFinished(setupResult);
                            }
                        });
                    }
                });
            }
        };
        // The listener waits for onServiceConnected; if the bind never connects, it is never
        // called.
        mActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void dispose() {
        logDebug("dispose");
        // Unbinds only if startSetup got as far as making a connection; the fields are reset
        // either way, so a pending purchase result is then ignored.
        if (mServiceConn != null) {
            mActivity.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                int response;
                try {
                    response = queryPurchases(inv);
                    // Product details are asked for only when wanted, when the owned query
                    // succeeded and when there are SKUs; an empty list skips the call.
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails && !moreSkus.isEmpty()) {
                        response = querySkuDetails(inv, moreSkus);
                    }
                } catch (RemoteException e) {
                    // A remote failure or unparsable JSON from either query gives the helper's own
                    // code, and the listener still gets the inventory filled up to that point.
                    response = IABHELPER_REMOTE_EXCEPTION;
                } catch (JSONException e) {
                    response = IABHELPER_BAD_RESPONSE;
                }
                final IabResult result = new IabResult(response, "Inventory query: " + response);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, inv);
                    }
                });
            }
        });
    }

    /**
     * Adds the owned purchases that pass the check; one that fails it is not owned.
     */
    private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
        // Owned purchases come in pages: each page's continuation token is sent back for the next,
        // and a null or empty token ends the loop. A failing page returns its code at once.
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mActivity.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Purchase data and signatures are paired by index.
            for (int i = 0; i < data.size(); i++) {
                Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                // A purchase that fails verification is logged and left out, so getAllOwnedSkus
                // never lists it.
                if (Verify.runVerifyPurchase(purchase)) {
                    inv.addPurchase(purchase);
                } else {
                    logDebug("owned purchase failed verification: " + purchase.getSku());
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && !continueToken.isEmpty());
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle details = mService.getSkuDetails(API_VERSION, mActivity.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = details.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        // Each JSON entry becomes one SkuDetails; an unparsable entry throws JSONException, which
        // queryInventoryAsync reports as BAD_RESPONSE.
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            inv.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void launchPurchaseFlow(final Activity act, final String sku, final int requestCode,
            final OnIabPurchaseFinishedListener listener, final String extraData) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                int response;
                PendingIntent buyIntent = null;
                try {
                    // extraData goes to getBuyIntent as the developer payload.
                    Bundle buy = mService.getBuyIntent(API_VERSION, mActivity.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
                    response = buy.getInt(RESPONSE_CODE);
                    buyIntent = buy.getParcelable("BUY_INTENT");
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                final int buyResponse = response;
                final PendingIntent pendingIntent = buyIntent;
                // Starting the buy screen needs the UI thread, so the response and intent are
                // handed over to it.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (buyResponse == BILLING_RESPONSE_RESULT_OK) {
                            try {
                                // Request code and listener are stored before the launch, so a
                                // result arriving at any time after it can be matched.
                                mRequestCode = requestCode;
                                mPurchaseListener = listener;
                                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                                return;
                            } catch (IntentSender.SendIntentException e) {
                                mPurchaseListener = null;
                            }
                        }
                        // Example: a buy response of 1 gives a failure with code 1; a response of
                        // 0 whose intent could not be sent gives SEND_INTENT_FAILED. The purchase
                        // is null in both.
                        listener.onIabPurchaseFinished(new IabResult(buyResponse == BILLING_RESPONSE_RESULT_OK
                                ? IABHELPER_SEND_INTENT_FAILED : buyResponse, "Unable to buy item " + sku), null);
                    }
                });
            }
        });
    }

    /**
     * Returns whether the result was for the purchase that this helper started.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no flow in progress, leaves the result to other handlers.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the call, so a second result with the same code returns false.
        mPurchaseListener = null;
        // BAD_RESPONSE stands when the flow succeeded but its purchase data is missing or does not
        // parse.
        IabResult result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
        Purchase purchase = null;
        // A missing RESPONSE_CODE extra counts as OK; missing data counts as BAD_RESPONSE.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        // Cancel is checked first, so it wins over any response code. Example: RESULT_OK, code 0
        // and purchase data give a parsed purchase, passed on with 0 if Verify accepts it, else
        // VERIFICATION_FAILED with null.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Purchase failed.");
        } else if (data.getStringExtra("INAPP_PURCHASE_DATA") != null) {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                result = Verify.runVerifyPurchase(purchase)
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.")
                        : new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase failed verification.");
            } catch (JSONException e) {
                purchase = null;
            }
        }
        // Only a success carries the purchase; every failure passes null.
        listener.onIabPurchaseFinished(result, result.isFailure() ? null : purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                int response;
                try {
                    // Consumption is keyed by the purchase token, and the service's code is passed
                    // on unchanged.
                    response = mService.consumePurchase(API_VERSION, mActivity.getPackageName(), purchase.getToken());
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                final IabResult result = new IabResult(response, "Consume " + purchase.getSku() + ": " + response);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        });
    }

    /**
     * Each call gets its own new thread; nothing orders two async calls or limits how many run at
     * once.
     */
    private static void runAsync(Runnable work) {
        new Thread(work).start();
    }
}
