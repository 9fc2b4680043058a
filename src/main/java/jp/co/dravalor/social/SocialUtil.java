/*
 * Shared helpers for the social modules: a static debug switch that gates Logcat output, plus one
 * eagerly created instance that checks whether an app package is installed and opens that
 * package's store page.
 */
package jp.co.dravalor.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public final class SocialUtil {

	private static final String TAG = "jp.co.dravalor.social.SocialUtil";

	/**
	 * Static, so one call to setDebug turns logging on or off for every module that logs through
	 * logDebug.
	 */
	private static boolean mDebug = false;

	public static void setDebug(boolean debug) {
		mDebug = debug;
	}

	public static void logDebug(final String tagStr, final String msgStr) {
		if (mDebug == true) {
			Log.d(tagStr, msgStr);
		}
	}

	private static SocialUtil instance = new SocialUtil();
	public static SocialUtil getInstance() {
		return instance;
	}

	private SocialUtil()
	{
	}
	
	public boolean isPackageInstall(Activity a, String packageName) {
		logDebug(TAG, "isPackageInstall" + packageName);
		boolean isInstalled = false;
		try {
			// getApplicationInfo throws NameNotFoundException when no such package exists, so
			// reaching the next line means the package is installed.
			a.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			logDebug(TAG, "isPackageInstall NameNotFoundException");
		}
		return isInstalled;
	}

	public void launchMarketWithPackage(Activity a, String packageName) {
		logDebug(TAG, "launchMarketWithPackage" + packageName);
		Uri uri = Uri.parse("market://details?id=" + packageName);
		a.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
