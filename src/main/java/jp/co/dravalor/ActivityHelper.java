/*
 * Holds the current Activity, its AssetManager and a debug flag in static fields so other code can
 * reach them without a reference, plus a shared set of activity-result listeners that code such as
 * the IAP module adds itself to. init must run before the getters, which return null until then.
 */
package jp.co.dravalor;

import android.app.Activity;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class ActivityHelper {
    private static final String TAG = "jp.co.dravalor.ActivityHelper";
    /**
     * Insertion-ordered and duplicate-free: adding the same listener twice keeps a single entry.
     */
    private static Set<PreferenceManager.OnActivityResultListener> onActivityResultListeners
            = new LinkedHashSet<PreferenceManager.OnActivityResultListener>();
    private static Activity sActivity = null;
    private static AssetManager sAssetManager;
    private static boolean mDebug = false;

    public static void logDebug(String tag, String msg){
        if(mDebug){
            Log.d(tag, msg);
        }
    }

    public static void init(Activity activity, boolean debug) {
        sActivity = activity;
        sAssetManager = sActivity.getAssets();
        mDebug = debug;
        logDebug(TAG, "init");
    }

    public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        onActivityResultListeners.add(listener);
        logDebug(TAG, "addOnActivityResultListener");
    }

    /**
     * Returns the live set itself, not a copy.
     */
    public static Set<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners() {
        logDebug(TAG, "getOnActivityResultListeners");
        return ActivityHelper.onActivityResultListeners;
    }

    public static Activity getActivity() {
        logDebug(TAG, "getActivity");
        return sActivity;
    }

    public static AssetManager getAssetManager() {
        logDebug(TAG, "getAssetManager");
        return sAssetManager;
    }
}
