/*
 * Sends a share intent aimed only at the app package PACKAGE_NAME and reports the outcome once,
 * either to native code or to a Java ISocialCallback. postMessage first runs preCheck, which
 * either opens the store page and reports failure when the app is absent, or makes sure
 * resultListener is registered. The listener later turns the activity result for RC_REQUEST into
 * callback(true or false). The static _callback and _native fields carry the caller's choice from
 * the callback overload to that later result, and a second call before the result arrives replaces
 * them.
 */
package jp.co.dravalor.social.facebook;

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

	private static final String TAG = "jp.co.dravalor.social.facebook";

	private static final String PACKAGE_NAME = "com.facebook.katana";

	/**
	 * Request code that lets resultListener pick out results of this module's own launches from
	 * the other results delivered through ActivityHelper.
	 */
	private static final int RC_REQUEST = 20020;
	
	private static ISocialCallback _callback = null;
	private static boolean _native = true;
	
	private static boolean preCheck(Activity a) 
	{
		logDebug(TAG, "preCheck");
		if (!SocialUtil.getInstance().isPackageInstall(a, PACKAGE_NAME)) {
			// インストールされてないのでインストール
			SocialUtil.getInstance().launchMarketWithPackage(a, PACKAGE_NAME);
			callback(false);
			return false;
		}
		// The contains check keeps the listener registered once, so repeated posts do not deliver
		// one result to callback twice.
		if (!ActivityHelper.getOnActivityResultListeners().contains(resultListener)) {
			ActivityHelper.addOnActivityResultListener(resultListener);
		}
		
		return true;
	}
	
	@SuppressLint("NewApi") public static void postMessage(String message,String addUrl,String addImage)
	{
		logDebug(TAG, "postMessage message " + message + "addUrl" + addUrl + "addImage" + addImage);
		final Activity a = ActivityHelper.getActivity();
		if (!preCheck(a)) {
			return;
		}
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setPackage(PACKAGE_NAME);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, message);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		if (!addUrl.isEmpty()) {
			// When a URL is given, it replaces the message as EXTRA_TEXT, and the message remains
			// only as EXTRA_SUBJECT.
			intent.putExtra(Intent.EXTRA_TEXT, addUrl);
		}
		if (!addImage.isEmpty()) {
			// The image is copied into the external cache dir under its own file name; a null URI
			// means reading or writing failed, and the post then goes out as plain text.
			Uri imageUri = jp.co.dravalor.social.share.Module.imageToUrl(addImage, a.getExternalCacheDir(), "");
			if (imageUri != null) {
				intent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
				intent.setType("image/png");
			}
		}
		try {
			a.startActivityForResult(intent, RC_REQUEST);
			logDebug(TAG, "startActivityForResult");
		}
		catch (ActivityNotFoundException anfe) {
			callback(false);
		}
	}
	
	public static void postMessage(String message,String addUrl,String addImage,ISocialCallback callback)
	{
		logDebug(TAG, "postMessage notNative");
		// Setting _native to false suppresses the native notifications for this post; callback()
		// sets it back to true after reporting.
		_native = false;
		_callback = callback;
		postMessage(message,addUrl,addImage);
	}
	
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
				return true;
			}
			return false;
		}
	};

}
