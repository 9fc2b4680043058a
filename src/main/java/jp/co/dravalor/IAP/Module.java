/*
 * Wraps IabHelper as a static, single-instance billing module: setup builds the helper from
 * ActivityHelper's activity and starts its async setup, then request, purchase and restore issue
 * billing calls on the UI thread once setup succeeded and nothing is processing. Each registered
 * product ID's consumable flag decides whether an owned or bought item is consumed first or
 * reported directly. Helper listeners turn results into IIAPCallback events, posted to the UI
 * thread and dropped if no callback is set when they run. A counter brackets purchases with
 * transaction start and end events.
 */
package jp.co.dravalor.IAP;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.dravalor.ActivityHelper;
import jp.co.dravalor.IAP.util.IabHelper;
import jp.co.dravalor.IAP.util.IabResult;
import jp.co.dravalor.IAP.util.Inventory;
import jp.co.dravalor.IAP.util.Purchase;
import jp.co.dravalor.IAP.util.SkuDetails;

public class Module implements PreferenceManager.OnActivityResultListener{
	private static final String TAG = "jp.co.dravalor.IAP.Module";

	// ******************************
	// native methods
	public static native void nativeOnTransactionStart();
    public static native void nativeOnTransactionEnd();
    public static native void nativeOnInitialized();
    public static native void nativeOnRequestFail();
    public static native void nativeOnRequestFinish();
    public static native void nativeOnProduct(String sku, String title, String description, String price, float price_amount_micros);
    public static native void nativeOnPurchaseSucceed(String orderId, String productId);
    public static native void nativeOnPurchaseFail();
    public static native void nativeOnRestoreSucceed(String orderId, String productId);
    public static native void nativeOnRestoreFail();

    // ******************************
    // singleton stuff
	private static Module instance = null;
	/**
	 * Maps each SKU to its consumable flag; the keys are also the SKU list sent with every
	 * inventory query. Static, so it outlives dispose until clearProductIds.
	 */
	private static HashMap<String, Boolean> productIds = new HashMap<String, Boolean>();
	private static boolean mDebug = false;
	/**
	 * Static so the static entry points can read it; set true only by a successful setup result
	 * and reset by _dispose.
	 */
	private static boolean mSetup = false;
	/**
	 * Raised during setup and, when a callback is present, from onTransactionStart to
	 * onTransactionEnd; request, purchase and restore are refused while it is true.
	 */
	private static boolean mProcessing = false;
	/**
	 * Counts open purchase transactions; only the step from 0 to 1 and the return to 0 reach the
	 * callback.
	 */
	private Integer mTransactionCount = 0;

	// activity
	private Activity mActivity = null;

    // **********************************************************************
	private static IIAPCallback mCallback = null;
    /**
     * Request code handed to launchPurchaseFlow for the purchase screen.
     */
    private static final int RC_REQUEST = 10001;
	private IabHelper mHelper;
    private int mInitCount = 0;

    /**
     * Returns 0 with no instance; an instance counts 1 only if an activity was available when it
     * was built.
     */
    public static int getInitCount(){
        if(instance != null){
            return instance.mInitCount;
        }
        return 0;
    }
	public static boolean isSetup(){
		return mSetup;
	}

	public static boolean isProcessing(){
		return mProcessing;
	}

	private static void logDebug(String msg){
		if(mDebug){
			Log.d(TAG, msg);
		}
	}

	/**
	 * Needs ActivityHelper.init beforehand: with no activity no helper is made, mSetup stays false
	 * and every later call is refused. mProcessing is raised before startSetup so calls made
	 * before the setup listener fires are rejected.
	 */
	private Module(boolean debug){
		mDebug = debug;
		logDebug( "construct");

		mActivity = ActivityHelper.getActivity();
		if( mActivity != null){
			logDebug( "act not null");
            mInitCount++;
			// ******************************
			// setup
			mProcessing = true;
			mHelper = new IabHelper(mActivity);
			mHelper.enableDebugLogging(debug);
			mHelper.startSetup(setupFinishedListener);
            // Registers for activity results so purchase-screen results can reach the helper
            // through onActivityResult.
            ActivityHelper.addOnActivityResultListener(this);
		}
		logDebug( "construct end");
	}
	
	/**
	 * Also clears the static callback, so a later setup needs setCallback again.
	 */
	private void _dispose(){
		logDebug( "_dispose");
        if(mHelper!=null){
            mHelper.dispose();
        }
        mHelper = null;
		mCallback = null;
		mProcessing = false;
		mSetup = false;
	}

	private boolean isConsumable(String sku){
		logDebug( "isConsumable sku:" + sku);
		// Unregistered SKUs count as non-consumable.
		return productIds.containsKey(sku) && productIds.get(sku) == true;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		logDebug( "onActivityResult request:" + requestCode + " result:" + resultCode);
		// After dispose the helper is gone and returning false leaves the result unclaimed.
		if (mHelper == null) return false;

		// Pass on the activity result to the helper for handling
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	private void runnableDelegateOnInitialized(){
		logDebug( "runnableDelegateOnInitialized");
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The callback is checked when the runnable runs, not when it is posted, so one
				// cleared in between is skipped.
				if(mCallback != null){
					logDebug( "onInitialized");
					mCallback.onInitialized();
				}
			}
		});
	}

	private void runnableDelegateOnRequestFail(){
		logDebug( "runnableDelegateOnRequestFail");
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(mCallback != null){
					logDebug( "onRequestFail");
					mCallback.onRequestFail();
				}
			}
		});
	}

    private void runnableConsumeAsync(final Purchase purchase) {
        logDebug( "runnableConsumeAsync");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logDebug( "consumeAsync");
                // Its result arrives in consumeFinishedListener, which reports the purchase.
                mHelper.consumeAsync(purchase, consumeFinishedListener);
            }
        });
    }

	private void runnableDelegateOnPurchaseSucceed(final String orderId, final String productId){
		logDebug( "runnableDelegateOnPurchaseSucceed");
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(mCallback != null){
					logDebug( "onPurchaseSucceed");
					mCallback.onPurchaseSucceed(orderId, productId);
				}
			}
		});
	}

	private void runnableDelegateOnPurchaseFail(){
		logDebug( "runnableDelegateOnPurchaseFail");
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(mCallback != null){
					logDebug( "onPurchaseFail");
					mCallback.onPurchaseFail();
				}
			}
		});
	}

    private void runnableDelegateOnRestoreSucceed(final String orderId, final String productId){
        logDebug( "runnableDelegateOnRestoreSucceed");
        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(mCallback != null){
                    logDebug( "onRestoreSucceed");
                    mCallback.onRestoreSucceed(orderId, productId);
                }
            }
        });
    }

    private void runnableDelegateOnRestoreFail(){
        logDebug( "runnableDelegateOnRestoreFail");
        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(mCallback != null){
                    logDebug( "onRestoreFail");
                    mCallback.onRestoreFail();
                }
            }
        });
    }

	private void runnableDelegateOnProduct(final Inventory inv) {
		logDebug( "runnableDelegateOnProduct");
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				logDebug( "runnableDelegateOnProduct run");
				if (mCallback != null) {
					// Every SKU with details gets an onProduct call before a single
					// onRequestFinish; the amount argument is always 0.0f here.
					for (String sku : inv.getAllDetailsSkus()) {
                        logDebug(sku);
						SkuDetails details = inv.getSkuDetails(sku);
						logDebug( "onProduct sku:" + details.getSku()
								+ " title:" + details.getTitle()
								+ " desc" + details.getDescription()
								+ " price:" + details.getPrice()
						);

						mCallback.onProduct(
								details.getSku(),
								details.getTitle(),
								details.getDescription(),
								details.getPrice(),
								0.0f
						);
					}

					logDebug( "onRequestFinish");
					mCallback.onRequestFinish();
				}
			}
		});
	}

    private void runnableTransactionStart() {
        // Example: two starts take the count to 1 then 2, and only the first posts
        // onTransactionStart.
        mTransactionCount++;
        mTransactionCount = Math.max(0, mTransactionCount);
        logDebug( "runnableTransactionStart");
        if(mTransactionCount  == 1){
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    if(mCallback != null){
                        mProcessing = true;
                        logDebug( "onTransactionStart");
                        mCallback.onTransactionStart();
                    }
                }
            });
        }
    }

    private void runnableTransactionEnd() {
        // Ends without a matching start are absorbed: from 0 the decrement gives -1, the clamp
        // restores 0, and since the count is 0 onTransactionEnd is still posted. This occurs when
        // an inventory query consumes owned items, which never started a transaction.
        mTransactionCount--;
        mTransactionCount = Math.max(0, mTransactionCount);
        logDebug("runnableTransactionEnd");
        if(mTransactionCount  == 0) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mProcessing = false;
                        logDebug("onTransactionEnd");
                        mCallback.onTransactionEnd();
                    }
                }
            });
        }
    }

	// Listener that's called when we finish querying the items and subscriptions we own
	private final IabHelper.QueryInventoryFinishedListener inventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			logDebug( "onQueryInventoryFinished");

			// Is it a failure?
			if (result.isFailure()) {
				Log.e(TAG, "onQueryInventoryFinished failed: " + result);
				runnableDelegateOnRequestFail();
			}else {
				// Products are posted before the owned-item loop, so onProduct and onRequestFinish
				// run on the UI thread ahead of any restore or consume queued below.
				runnableDelegateOnProduct(inv);

				// Owned consumables are consumed, which later reports them as purchases; other
				// owned items are reported as restores.
				for(String sku:inv.getAllOwnedSkus()){
					if(isConsumable(sku)){
						runnableConsumeAsync(inv.getPurchase(sku));
					}else{
                        runnableDelegateOnRestoreSucceed(inv.getPurchase(sku).getOrderId(), sku);
					}
				}
			}
		}
	};

	// Callback for when a purchase is finished
	private final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			logDebug("onIabPurchaseFinished");

			boolean requestConsumeAsync = false;
			if (result.isFailure()) {
                if(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED){
                    runnableDelegateOnPurchaseFail();
                }else {
                    runnableDelegateOnPurchaseFail();
                }
			} else if (isConsumable(info.getSku())) {
                // The transaction stays open here; consumeFinishedListener ends it once
                // consumption finishes.
                requestConsumeAsync = true;
				runnableConsumeAsync(info);
			} else {
				runnableDelegateOnPurchaseSucceed(info.getOrderId(), info.getSku());
			}

            if(requestConsumeAsync == false) {
                runnableTransactionEnd();
            }
		}
	};

    // Called when consumption is complete
    private final IabHelper.OnConsumeFinishedListener consumeFinishedListener= new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            logDebug( "onConsumeFinished");
            // Both branches end the transaction so the counter drops back whatever the consumption
            // outcome.
            if (!result.isFailure()) {
                // Successfully consumed, so report the purchase and close the transaction
                runnableDelegateOnPurchaseSucceed(purchase.getOrderId(), purchase.getSku());
                runnableTransactionEnd();
            } else {
                runnableDelegateOnPurchaseFail();
                runnableTransactionEnd();
            }
        }
    };

    // Callback for when setup is done
    private final IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            logDebug( "onIabSetupFinished");

            // Both outcomes clear mProcessing, but only success sets mSetup, so later calls are
            // still refused after a failed setup.
            if (result.isFailure()) {
                Log.e(TAG, "onIabSetupFinished failed: " + result);
                mSetup = false;
                mProcessing = false;
                runnableDelegateOnRequestFail();
            }else {
                mSetup = true;
                mProcessing = false;
                runnableDelegateOnInitialized();
            }
        }
    };

	private void _request() {
		if(mSetup && mProcessing == false) {
			logDebug( "_request");
			// The SKU list is copied now, so products registered after this call are not part of
			// the pending query.
			final List<String> moreSkus = new ArrayList<String>(productIds.keySet());
			mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// true asks for product details as well as owned items, which
					// runnableDelegateOnProduct needs.
					mHelper.queryInventoryAsync(true, moreSkus, inventoryFinishedListener);
				}
			});
		}else{
			logDebug( "_request setup" + mSetup + " processing" + mProcessing);
		}
	}

	private void _purchase( final String productID, final String payload) {
		if(mSetup && mProcessing == false) {
			logDebug( "_purchase");
            // Counted before the flow is posted; purchaseFinishedListener or
            // consumeFinishedListener ends it.
            runnableTransactionStart();
			mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					logDebug( "launchPurchaseFlow productid:" + productID + " payload:" + payload);
					mHelper.launchPurchaseFlow(mActivity, productID, RC_REQUEST,
							purchaseFinishedListener, payload);
				}
			});
		}else{
			logDebug( "_purchase setup" + mSetup + " processing" + mProcessing);
		}
	}

	private void _restore() {
        if(mSetup && mProcessing == false) {
            logDebug( "_restore");
            // Restore is the same inventory query as request; owned non-consumables come back
            // through onRestoreSucceed.
            _request();
        }else{
            logDebug( "_restore setup" + mSetup + " processing" + mProcessing);
        }
	}

	// **************************************************
	// **************************************************
	// **************************************************
	// public period
	static public void registerProductId(String productId, boolean isConsumable) {
		logDebug( "registerProductId productid:" + productId + " isconsumable:" + isConsumable);
		productIds.put(productId, isConsumable);
	}

	/**
	 * Only the first call builds an instance; later debug values are ignored until dispose. The
	 * log line here uses the previous debug flag.
	 */
	static public void setup(boolean debug){
		logDebug( "setup debug:" + debug);
		if(instance == null){
			instance = new Module(debug);
		}
	}

	static public void dispose(){
		logDebug( "dispose");
		if(instance != null){
			instance._dispose();
		}
		// Clearing instance lets the next setup build a fresh module.
		instance = null;
	}

	/**
	 * request, purchase and restore do nothing before setup or after dispose.
	 */
	static public void request(){
		logDebug( "request");
		if(instance != null){
			instance._request();
		}
	}

	static public void purchase(final String productID, final String payload){
		logDebug( "purchase productid:" + productID + " payload" + payload);
		if(instance != null){
			instance._purchase(productID, payload);
		}
	}

	static public void restore(){
		logDebug( "restore");
		if(instance != null){
			instance._restore();
		}
	}

	/**
	 * Static, so it can be set before setup; dispose clears it.
	 */
	static public void setCallback(IIAPCallback callback){
		logDebug( "setCallback");
		mCallback = callback;
	}

	/**
	 * Empties the SKU list used by the next inventory query.
	 */
	static public void clearProductIds() {
		logDebug( "clearProductIds");
		if(productIds!=null) {
			productIds.clear();
		}
	}
}
