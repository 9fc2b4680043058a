/*
 * Posts a message to the Twitter app through an ACTION_SEND intent and reports the outcome either
 * to native code via JNI or to a Java ISocialCallback. postMessage first runs preCheck, which
 * opens the market page and reports failure if the package is missing, or else registers the
 * shared result listener. The intent is then started with a fixed request code. When the activity
 * returns, the listener maps the result code to callback. The pending callback and mode live in
 * static fields, so a second post before the result replaces the first callback.
 */
package jp.co.dravalor.social.twitter;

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
	private final static String TAG = "jp.co.dravalor.social.twitter";
	private final static String PACKAGE_NAME = "com.twitter.android";
	private final static int RC_REQUEST = 20030;
	
	//----- Native Methods (JNI側へ通知する) -----//
	public static native void nativeOnSuccess();
	public static native void nativeOnFailure();

	private static ISocialCallback _callback = null;
	/**
	 * True means results go to the native methods. The four-argument overload sets it false for
	 * one round, and callback sets it back to true.
	 */
	private static boolean _native = true;
	
	//----- Twitterアプリのインストール確認と結果リスナーの登録
	private static boolean preCheck(Activity activity)
	{
		boolean installed = false;
		SocialUtil.logDebug(TAG, "preCheck");
		if(!SocialUtil.getInstance().isPackageInstall(activity, PACKAGE_NAME)) {
			SocialUtil.getInstance().launchMarketWithPackage(activity, PACKAGE_NAME);
			
			//----- callbackは失敗とする
			callback(false);
		}
		else {
			// The contains check keeps the listener registered once, so repeated posts do not
			// report the same result several times.
			if(!ActivityHelper.getOnActivityResultListeners().contains(resultListener)) {
				ActivityHelper.addOnActivityResultListener(resultListener);
			}
			installed = true;
		}
		
		return installed;
	}
	
	//----- SNS系の投稿
	@SuppressLint("NewApi")
	public static void postMessage(String message, String addUrl, String addImage)
	{
		SocialUtil.logDebug(TAG, "postMessage message " + message + "addUrl" + addUrl + "addImage" + addImage);
		Activity activity = ActivityHelper.getActivity();
		
		//----- インテント
		if(preCheck(activity)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(PACKAGE_NAME);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, message);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
			
			//----- 追加URLがあれば追加
			if(!addUrl.isEmpty()) {
				intent.putExtra(android.content.Intent.EXTRA_TEXT, message + " " + addUrl);
			}
			
			//----- 追加画像があれば追加
			if(!addImage.isEmpty()) {
				Uri uri = jp.co.dravalor.social.share.Module.imageToUrl(addImage, activity.getExternalCacheDir(), "");
				
				// If conversion gives null, the type stays text/plain and only text is shared.
				if(uri != null) {
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					intent.setType("image/png");
				}
			}

			//----- 起動
			try {
				SocialUtil.logDebug(TAG, "startActivityForResult");
				activity.startActivityForResult(intent, RC_REQUEST);
			} catch(ActivityNotFoundException ex) {
				callback(false);
			}
		}
	}
	public static void postMessage(String message, String addUrl, String addImage, ISocialCallback callback)
	{

		SocialUtil.logDebug(TAG, "postMessage notNative");
		_native = false;
		_callback = callback;
		
		postMessage(message, addUrl, addImage);
	}
	
	//----- コールバック
	private static void callback(Boolean res)
	{
		SocialUtil.logDebug(TAG, "callback res " + res + " native " + _native);
		
		if(res) {
			if(_native) {
				nativeOnSuccess();
			}
			
			if (_callback != null) {
				_callback.OnSuccess();
				_callback = null;
			}
			
			if (!_native) {
				_native = true;
			}
			
			SocialUtil.logDebug(TAG, "OnSuccess");
		}
		else {
			if(_native) {
				nativeOnFailure();
			}
			
			if (_callback != null) {
				_callback.OnFailure();
				_callback = null;
			}
			
			if(!_native) {
				_native = true;
			}
			
			SocialUtil.logDebug(TAG, "OnFailure");
		}
	}
	
	private static final PreferenceManager.OnActivityResultListener resultListener = new PreferenceManager.OnActivityResultListener()
	{
		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent intent)
		{
			boolean result = false;
			SocialUtil.logDebug(TAG, "onActivityResult reqCode" + requestCode + " resCode"+ resultCode);
			
			if(requestCode == RC_REQUEST) {
				// A cancel is reported as success too. Only other result codes count as failure.
				if(resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
					callback(true);
				}
				else {
					callback(false);
				}
				// True only for this request code, so other results stay unclaimed.
				result = true;
			}
			
			return result;
		}
	};
}
