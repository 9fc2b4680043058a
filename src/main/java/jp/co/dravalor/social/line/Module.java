/*
 * Shares text or an image through the app with package PACKAGE_NAME and reports one success or
 * failure per attempt. Each post goes through preCheck, which either opens the store listing and
 * fails at once or makes sure resultListener is registered. The listener maps the activity result
 * for RC_REQUEST onto callback. The callback overloads store an ISocialCallback and clear _native
 * before delegating, and callback() consumes the stored callback and restores _native, so the next
 * plain call reports through the native methods again.
 */
package jp.co.dravalor.social.line;

import static jp.co.dravalor.social.SocialUtil.logDebug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import jp.co.dravalor.ActivityHelper;
import jp.co.dravalor.social.ISocialCallback;
import jp.co.dravalor.social.SocialUtil;

public class Module {

	private static final String TAG = "jp.co.dravalor.social.line";

	private static final String PACKAGE_NAME = "jp.naver.line.android";

	private static final int RC_REQUEST = 20010;
	
	private static ISocialCallback _callback = null;
	private static boolean _native = true;
	
	private static boolean preCheck(Activity a) 
	{
		logDebug(TAG, "preCheck");
		if (!SocialUtil.getInstance().isPackageInstall(a, PACKAGE_NAME)) {
			// インストールされてないのでインストール
			SocialUtil.getInstance().launchMarketWithPackage(a, PACKAGE_NAME);
			// Failure is reported synchronously here, before postMessage or postImage returns.
			callback(false);
			return false;
		}
		if (!ActivityHelper.getOnActivityResultListeners().contains(resultListener)) {
			ActivityHelper.addOnActivityResultListener(resultListener);
		}
		
		return true;
	}
	
	@SuppressLint("NewApi") public static void postMessage(String message,String addUrl)
	{
		logDebug(TAG, "postMessage message " + message + "addUrl" + addUrl);
		final Activity a = ActivityHelper.getActivity();
		if (!preCheck(a)) {
			return;
		}
		
		Intent lineIntent = new Intent();
		lineIntent.setAction(Intent.ACTION_SEND);
		lineIntent.setType("text/plain");
		
		String msg = message;
		if (!addUrl.isEmpty()) {
			// The URL is appended after one space, so message "Hi" with URL "u" sends "Hi u"; an
			// empty URL leaves the message unchanged.
			msg += " " + addUrl;
		}
		
		lineIntent.putExtra(Intent.EXTRA_TEXT, msg);
		lineIntent.setPackage(PACKAGE_NAME);
		
		try {
			logDebug(TAG, "startActivityForResult");
			a.startActivityForResult(lineIntent, RC_REQUEST);
		}
		catch (ActivityNotFoundException anfe) {
			callback(false);
		}
	}
	
	public static void postImage(String addImage)
	{
		logDebug(TAG, "postImage addImage " + addImage);
		final Activity a = ActivityHelper.getActivity();
		if (!preCheck(a)) {
			return;
		}
		
		Intent lineIntent = new Intent();
		lineIntent.setAction(Intent.ACTION_SEND);

		// The file is copied into the external cache dir under its own name; if the copy fails, no
		// stream or image type is attached and the send still proceeds.
		Uri imageUri = jp.co.dravalor.social.share.Module.imageToUrl(addImage, a.getExternalCacheDir(), "");
		if (imageUri != null) {
			lineIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			lineIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
			lineIntent.setType("image/png");
			lineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		lineIntent.setPackage(PACKAGE_NAME);

		try {
			a.startActivityForResult(lineIntent, RC_REQUEST);
			logDebug(TAG, "startActivityForResult");
		} catch (ActivityNotFoundException anfe) {

			callback(false);
		}
	}	
	
	public static void postMessage(String message,String addUrl,ISocialCallback callback)
	{
		logDebug(TAG, "postMessage notNative");
		_native = false;
		_callback = callback;
		postMessage(message,addUrl);
	}
	
	public static void postImage(String addImage,ISocialCallback callback)
	{
		logDebug(TAG, "postImage notNative");
		_native = false;
		_callback = callback;
		postImage(addImage);
	}	
	
	/**
	 * Implemented on the native side; called only while _native is true.
	 */
	public static native void nativeOnSuccess();
	public static native void nativeOnFailure();
	
	private static void callback(Boolean result) 
	{
		logDebug(TAG, "callback res " + result + " native " + _native);
		if (result) {
			if (_native) {
				nativeOnSuccess();
			}
			if (_callback != null) 
			{
				_callback.OnSuccess();
				// The stored callback is cleared after one use, so a later result that arrives
				// without a fresh callback reaches nothing on the Java side.
				_callback = null;
			}
			if (_native == false) {
				_native = true;
			}
			logDebug(TAG, "OnSuccess");
		}
		else {
			if (_native) {
				nativeOnFailure();
			}
			if (_callback != null) 
			{
				_callback.OnFailure();
				_callback = null;
			}
			if (_native == false) {
				_native = true;
			}
			logDebug(TAG, "OnFailure");
		}
	}
	private static final PreferenceManager.OnActivityResultListener resultListener = new PreferenceManager.OnActivityResultListener() {
		@Override
		public boolean onActivityResult(int reqCode, int resultCode, Intent data) {
			logDebug(TAG, "onActivityResult reqCode" + reqCode + " resCode" + resultCode);
			if (reqCode == RC_REQUEST) {
				// 正しい引数で呼ばれているか確認
				if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
					callback(true);
				}
				else {
					callback(false);
				}
				// Returning true marks the result as handled; results for other request codes
				// return false so other listeners can take them.
				return true;
			}
			return false;
		}
	};	

}
