/*
 * Adapts the TXWY passport SDK, the IAP Module and Adjust to WSdkPlatform_Comm. The long init must
 * run first: it stores the activity that the passport calls use, sets up ActivityHelper, the
 * passport SDK and the IAP module with a callback into native code, and starts Adjust once per
 * process. Sign-in state lives in three strings that the login listener fills and clearUser
 * empties, and isLogin reads only the uid. Members of other platforms do nothing or return
 * defaults.
 */
package com.dravalor.weysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.txwy.passport.sdk.SDKTxwyPassportEx;

import jp.co.dravalor.ActivityHelper;
import jp.co.dravalor.IAP.IIAPCallback;
import jp.co.dravalor.IAP.Module;

/**
 * The TXWY platform: sign-in and its screens through the passport SDK, purchases through the IAP
 * module, tracking through Adjust.
 */
public class WSdkPlatform_Txwy implements WSdkPlatform_Comm {
	private static final String TAG = "WSdkPlatform_Txwy";
	private static final String ADJUST_APP_TOKEN = "YOURAPPTOKEN";
	/**
	 * Static, so a later init, even on a new instance, neither restarts Adjust nor registers its
	 * lifecycle callbacks twice.
	 */
	private static boolean s_adjustStarted = false;
	private Activity m_activity;
	private Context m_context;
	private String m_appId = "";
	private String m_channelId = "";
	private String m_uid = "";
	private String m_nickName = "";
	private String m_session = "";

	/**
	 * Shared by login and SwitchUser: a success replaces all three sign-in fields and a failure
	 * clears them, so a failed switch also signs the player out here.
	 */
	private final SDKTxwyPassportEx.LoginListener m_loginListener = new SDKTxwyPassportEx.LoginListener() {
		public void onLogin(String uid, String nickName, String session) {
			m_uid = uid;
			m_nickName = nickName;
			m_session = session;
		}

		public void onFailure() {
			clearUser();
		}
	};

	/**
	 * Stores activity and context and passes both to WSdkPlatform.init_wsdk; it sets up none of
	 * the SDKs itself.
	 */
	public void init(Activity activity, Context context) {
		m_activity = activity;
		m_context = context;
		WSdkPlatform.getInstance().init_wsdk(context, activity);
	}

	public void init(Activity activity, Context context, String appId, String appKey, String appSecret, int orient, boolean bDebug) {
		Log.d(TAG, "init " + appId);
		m_activity = activity;
		// A null context keeps the one already stored.
		if (context != null) {
			m_context = context;
		}
		m_appId = appId;
		// The app secret is what getChannelId returns; appKey and orient are not used.
		m_channelId = appSecret;
		ActivityHelper.init(activity, bDebug);
		SDKTxwyPassportEx.init(activity, appId, appSecret, bDebug);
		// The callback is in place before setup runs, so whatever setup reports reaches it.
		Module.setCallback(new NativeIAPCallback());
		Module.setup(bDebug);
		if (!s_adjustStarted) {
			s_adjustStarted = true;
			startAdjust(activity, bDebug);
		}
	}

	private void startAdjust(Activity activity, boolean bDebug) {
		// A debug init reports to Adjust's sandbox, any other to production.
		String environment = bDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
		Adjust.onCreate(new AdjustConfig(activity.getApplicationContext(), ADJUST_APP_TOKEN, environment));
		// Adjust sends only while it knows the game is in the foreground.
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) {
				Adjust.onResume();
			}

			public void onActivityPaused(Activity a) {
				Adjust.onPause();
			}

			public void onActivityCreated(Activity a, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle outState) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
	}

	private void clearUser() {
		m_uid = "";
		m_nickName = "";
		m_session = "";
	}

	public void login() {
		SDKTxwyPassportEx.login(m_activity, m_loginListener);
	}

	public void logout() {
		SDKTxwyPassportEx.logout();
		// Local fields are cleared after the SDK call, so isLogin is false right after logout.
		clearUser();
	}

	public boolean SwitchUser(boolean bChangeAccount) {
		// Returns what the passport SDK reports; the sign-in fields change only through the shared
		// listener.
		return SDKTxwyPassportEx.switchUser(m_activity, bChangeAccount, m_loginListener);
	}

	public boolean isLogin() {
		// Signed in means a non-empty uid; nickname and session are not checked.
		return !m_uid.isEmpty();
	}

	public String getUid() {
		return m_uid;
	}

	public String getNickName() {
		return m_nickName;
	}

	public String getSession() {
		return m_session;
	}

	/**
	 * Only the product id and payload reach the IAP module; server id and count are not passed on.
	 */
	public void recharge(String productId, String serverId, float productCount, String payload) {
		Module.purchase(productId, payload);
	}

	public void queryInventory(String zoneId) {
		// The zone id is not passed on.
		Module.request();
	}

	public void accountMgr() {
		SDKTxwyPassportEx.accountMgr(m_activity);
	}

	public void createFloatButton() {
		SDKTxwyPassportEx.createFloatButton(m_activity);
	}

	public void showFloatButton(int x, int y, boolean bshow) {
		SDKTxwyPassportEx.showFloatButton(x, y, bshow);
	}

	public void destroyFloatButton() {
		SDKTxwyPassportEx.destroyFloatButton();
	}

	public void reportGameUser(String worldName, String account, String lvl) {
		SDKTxwyPassportEx.reportGameUser(worldName, account, lvl);
	}

	public void showForum() {
		SDKTxwyPassportEx.showForum(m_activity);
	}

	public void onExit() {
		SDKTxwyPassportEx.exit();
	}

	/**
	 * Each listener of the IAP and social modules in turn, until one claims the result.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intentData) {
		// Listeners are asked in the order ActivityHelper returns them; the first true stops the
		// loop, and if none claims it the result is dropped.
		for (PreferenceManager.OnActivityResultListener listener : ActivityHelper.getOnActivityResultListeners()) {
			if (listener.onActivityResult(requestCode, responseCode, intentData)) {
				return;
			}
		}
	}

	public void onNewIntent(Intent intent) {
		SDKTxwyPassportEx.onNewIntent(intent);
	}

	public String getAppId() {
		return m_appId;
	}

	public String getChannelId() {
		return m_channelId;
	}

	// The OpenID platform's members mean nothing on TXWY.
	public void loginOpenID(int nPlatform) {
	}

	public WSdkPayInfo getPayInfo() {
		// A new, default pay info on every call.
		return new WSdkPayInfo();
	}

	public void launchPay(String openID, String openKey, String zoneId, String serviceCode, int serviceType) {
	}

	public void loginUin(String usernumber, String pw) {
	}

	public void refreshPicData(String userAccount) {
	}

	public void checkCode(String userAccount, byte[] userCode) {
	}

	public void sharePhoto(String snsPlatform, String tex, String url, String addImage) {
	}

	public void refreshWeixinToken() {
	}

	public void queryMyInfo() {
	}

	public void queryFriendsInfo() {
	}

	public boolean isPlatformInstalled(int platform) {
		// Reports no platform as installed.
		return false;
	}

	/**
	 * Hands every IAP result on to the engine's native hooks, which mirror this interface.
	 */
	private static class NativeIAPCallback implements IIAPCallback {
		public void onTransactionStart() {
			Module.nativeOnTransactionStart();
		}

		public void onTransactionEnd() {
			Module.nativeOnTransactionEnd();
		}

		public void onInitialized() {
			Module.nativeOnInitialized();
		}

		public void onRequestFail() {
			Module.nativeOnRequestFail();
		}

		public void onRequestFinish() {
			Module.nativeOnRequestFinish();
		}

		public void onProduct(String sku, String title, String description, String price, float price_amount_micros) {
			Module.nativeOnProduct(sku, title, description, price, price_amount_micros);
		}

		public void onPurchaseSucceed(String orderId, String productId) {
			Module.nativeOnPurchaseSucceed(orderId, productId);
		}

		public void onPurchaseFail() {
			Module.nativeOnPurchaseFail();
		}

		public void onRestoreSucceed(String orderId, String productId) {
			Module.nativeOnRestoreSucceed(orderId, productId);
		}

		public void onRestoreFail() {
			Module.nativeOnRestoreFail();
		}
	}
}
