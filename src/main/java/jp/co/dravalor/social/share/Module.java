/*
 * Opens the system chooser to share a message, an optional image and an optional URL, and reports
 * the result once to native code or to an ISocialCallback. postMessage posts its work to the UI
 * thread, so the chooser launches after the call has returned; inside that work it registers
 * resultListener and starts the chooser for RC_REQUEST. imageToUrl, which the other social modules
 * also call, copies an asset or file into a given directory and returns a file URI for it. As in
 * the other modules, the callback overload hands _callback and _native to callback(), which resets
 * both after one result.
 */
package jp.co.dravalor.social.share;

import static jp.co.dravalor.social.SocialUtil.logDebug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.dravalor.ActivityHelper;
import jp.co.dravalor.social.ISocialCallback;

/**
 * 共有用Intentの拡張
 */
public class Module {

	private static final String TAG = "jp.co.dravalor.social.share";

	private static final int RC_REQUEST = 20001;

	private static ISocialCallback _callback = null;
	private static boolean _native = true;

	/**
	 * Only RESULT_OK counts as success here; cancelling the chooser is reported as failure.
	 */
	private static final PreferenceManager.OnActivityResultListener resultListener = new PreferenceManager.OnActivityResultListener() {
		@Override
		public boolean onActivityResult(int reqCode, int resultCode,
				Intent data) {
			logDebug(TAG, "onActivityResult reqCode" + reqCode + " resCode"
					+ resultCode);
			if (reqCode == RC_REQUEST) {
				// 正しい引数で呼ばれているか確認
				if (resultCode == Activity.RESULT_OK) {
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

	public static void postMessage(final String message, final String addUrl,
			final String addImage) {
		logDebug(TAG, "postMessage message " + message + "addUrl" + addUrl
				+ "addImage" + addImage);
		final Activity a = ActivityHelper.getActivity();
		// Everything below runs later on the UI thread, so any ActivityNotFoundException, and the
		// failure it triggers, happens there rather than in the caller.
		a.runOnUiThread(new Runnable() {
			@SuppressLint({ "NewApi", "DefaultLocale" })
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, message);
				intent.putExtra(Intent.EXTRA_TEXT, message);
				if (!addImage.isEmpty()) {
					Uri imageUri = Module.imageToUrl(addImage,
							a.getExternalCacheDir(), "");
					if (imageUri != null) {
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.putExtra(android.content.Intent.EXTRA_STREAM,
								imageUri);
						intent.setType("image/png");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
				}

				try {
					// The listener is registered before the chooser starts; the contains check
					// keeps it to one registration across calls.
					if (!ActivityHelper.getOnActivityResultListeners().contains(
							resultListener)) {
						ActivityHelper.addOnActivityResultListener(resultListener);
					}

					String chooserTitle = "Share...";

					/**
					 * URLが存在しない場合はAndroid標準のIntentを発動させる
					 */
					if (addUrl.isEmpty() == true) {
						a.startActivityForResult(
								Intent.createChooser(intent, chooserTitle),
								RC_REQUEST);
					}
					else {

						// With a URL, the code lists every activity that accepts the intent so
						// that each one can get its own text; if none is found, it falls back to
						// the plain chooser, where the URL is not included.
						List<ResolveInfo> resInfo = a.getPackageManager()
		                  						.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
						if (resInfo.isEmpty()) {
							logDebug(TAG, "startActivityForResult");
							a.startActivityForResult(
									Intent.createChooser(intent, chooserTitle),
									RC_REQUEST);
						}
						else {
								List<Intent> targets = new ArrayList<Intent>();
								for (ResolveInfo info : resInfo) {
									Intent target = (Intent) intent.clone();
									// Targets with this package get only the URL as text; all
									// others get the message, a space, then the URL.
									if (info.activityInfo.packageName.toLowerCase().equals("com.facebook.katana") == true)	{
										target.putExtra(Intent.EXTRA_TEXT, addUrl);
									}
									else {
										target.putExtra(Intent.EXTRA_TEXT, (message+" "+addUrl));
									}
									target.setPackage(info.activityInfo.packageName);
									targets.add(target);
								}
								// The first target becomes the chooser's main intent and the rest
								// go in as initial intents, so three matching apps give one base
								// intent plus two extras.
								Intent chooserIntent = Intent.createChooser(
										targets.remove(0),
										chooserTitle);
								chooserIntent
										.putExtra(
												Intent.EXTRA_INITIAL_INTENTS,
												targets.toArray(new Parcelable[]{}));

								logDebug(TAG, "startActivityForResult 2");
								a.startActivityForResult(chooserIntent,RC_REQUEST);
						}
					}

				} catch (ActivityNotFoundException anfe) {
					callback(false);
				}
			}
		});
	}

	/**
	 * Reads the whole source into memory, writes it to outDir and returns a file URI; null means
	 * the read or the write threw.
	 */
	public static Uri imageToUrl(String inPath, File outDir, String outName) {
		logDebug(TAG, "imageToUrl inpath" + inPath + " outDir" + outDir
				+ " outName" + outName);
		byte[] imageData;
		try {
			// "assets/" is seven characters, so "assets/img/a.png" is opened through the asset
			// manager as "img/a.png"; any other path is read as a file.
			if (inPath.startsWith("assets/")) {
				// アセット
				imageData = assetToByte(inPath.substring(7));
			} else {
				// ストレージ
				imageData = fileToByte(inPath);
			}
		} catch (Exception e) {
			return null;
		}

		// An empty outName falls back to the source's last path segment, so "/x/y/b.png" is
		// written as "b.png" and overwrites any file of that name in outDir.
		if (outName.compareTo("") == 0) {
			outName = new File(inPath).getName(); // ファイル名
		}
		File outFile = new File(outDir, outName);
		try (FileOutputStream out = new FileOutputStream(outFile)) {
			out.write(imageData);
			out.flush();
		} catch (Exception e) {
			return null;
		}
		return Uri.fromFile(outFile);
	}

	private static byte[] assetToByte(String path) throws Exception {
		logDebug(TAG, "assetToByte path" + path);
		InputStream in = ActivityHelper.getAssetManager().open(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] data = new byte[8192];
		int size = 0;
		// Copies up to 8192 bytes per read until read returns -1 at the end of the stream.
		while ((size = in.read(data)) > 0) {
			out.write(data, 0, size);
		}
		out.close();
		in.close();
		return out.toByteArray();
	}

	private static byte[] fileToByte(String path) throws Exception {
		logDebug(TAG, "fileToByte path" + path);
		InputStream in = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] data = new byte[8192];
		int size = 0;
		while ((size = in.read(data)) > 0) {
			out.write(data, 0, size);
		}
		out.close();
		in.close();
		return out.toByteArray();
	}

	public static void postMessage(String message, String addUrl,
			String addImage, ISocialCallback callback) {
		logDebug(TAG, "postMessage notNative");
		// Clearing _native here sends the pending result only to the stored callback; callback()
		// restores _native afterwards.
		_native = false;
		_callback = callback;
		postMessage(message, addUrl, addImage);
	}

	public static native void nativeOnSuccess();
	public static native void nativeOnFailure();

	private static void callback(Boolean result) {
		logDebug(TAG, "callback res " + result + " native " + _native);
		if (result) {
			if (_native) {
				nativeOnSuccess();
			}

			if (_callback != null) {
				_callback.OnSuccess();
				_callback = null;
			}

			if (_native == false) {
				_native = true;
			}
			logDebug(TAG, "OnSuccess");
		} else {
			if (_native) {
				nativeOnFailure();
			}
			if (_callback != null) {
				_callback.OnFailure();
				_callback = null;
			}
			if (_native == false) {
				_native = true;
			}
			logDebug(TAG, "OnFailure");
		}
	}
}
