/*
 * Declares the calls that an adapter for a platform SDK answers: setup, sign-in and account state,
 * purchases and inventory, the floating button and other platform screens, activity results and
 * intents, and OpenID login, payment and social calls. An adapter whose platform lacks a call may
 * leave it empty or return a default, as WSdkPlatform_Txwy does.
 */
package com.dravalor.weysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A platform SDK as WSdkPlatform calls it.
 */
public interface WSdkPlatform_Comm {
	void init(Activity activity, Context context);
	/**
	 * The long init also takes the app's id, key and secret, the screen orientation and a debug
	 * flag.
	 */
	void init(Activity activity, Context context, String appId, String appKey, String appSecret, int orient, boolean bDebug);
	void login();
	void logout();
	boolean SwitchUser(boolean bChangeAccount);
	boolean isLogin();
	String getUid();
	String getNickName();
	String getSession();
	void recharge(String productId, String serverId, float productCount, String payload);
	void queryInventory(String zoneId);
	void accountMgr();
	void createFloatButton();
	void showFloatButton(int x, int y, boolean bshow);
	void destroyFloatButton();
	void reportGameUser(String worldName, String account, String lvl);
	void showForum();
	void onExit();
	void onActivityResult(int requestCode, int responseCode, Intent intentData);
	void onNewIntent(Intent intent);
	String getAppId();
	String getChannelId();
	void loginOpenID(int nPlatform);
	WSdkPayInfo getPayInfo();
	void launchPay(String openID, String openKey, String zoneId, String serviceCode, int serviceType);
	void loginUin(String usernumber, String pw);
	void refreshPicData(String userAccount);
	void checkCode(String userAccount, byte[] userCode);
	void sharePhoto(String snsPlatform, String tex, String url, String addImage);
	void refreshWeixinToken();
	void queryMyInfo();
	void queryFriendsInfo();
	boolean isPlatformInstalled(int platform);
}
