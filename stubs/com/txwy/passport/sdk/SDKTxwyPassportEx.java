package com.txwy.passport.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TXWY passport SDK, the publisher's sign-in service, which is not rebuilt here.
 * It has only the members the project calls. Sign-in opens its screen for a result and answers
 * with the account that a test's own call has given it, and fails without one. The other screens
 * and reports only keep what they were asked in {@link #asked}.
 */
public class SDKTxwyPassportEx {

    public interface LoginListener {
        void onLogin(String uid, String nickName, String session);

        void onFailure();
    }

    private static final int RC_LOGIN = 29816;
    public static final List<String> asked = new ArrayList<String>();
    private static String[] s_account = null;
    private static LoginListener s_listener = null;

    /**
     * A test's own call: the account that sign-in answers with from now on, or none with a null uid.
     */
    public static void setAccount(String uid, String nickName, String session) {
        s_account = uid == null ? null : new String[]{uid, nickName, session};
    }

    public static void init(Activity activity, String appId, String appSecret, boolean debug) {
        asked.add("init " + appId + " " + appSecret + " " + debug);
    }

    public static void login(Activity activity, LoginListener listener) {
        s_listener = listener;
        activity.startActivityForResult(new Intent("com.txwy.passport.sdk.LOGIN"), RC_LOGIN);
    }

    public static boolean switchUser(Activity activity, boolean changeAccount, LoginListener listener) {
        asked.add("switchUser " + changeAccount);
        login(activity, listener);
        return true;
    }

    public static void logout() {
        asked.add("logout");
    }

    public static void accountMgr(Activity activity) {
        asked.add("accountMgr");
    }

    public static void createFloatButton(Activity activity) {
        asked.add("createFloatButton");
    }

    public static void showFloatButton(int x, int y, boolean show) {
        asked.add("showFloatButton " + x + " " + y + " " + show);
    }

    public static void destroyFloatButton() {
        asked.add("destroyFloatButton");
    }

    public static void showForum(Activity activity) {
        asked.add("showForum");
    }

    public static void reportGameUser(String worldName, String account, String level) {
        asked.add("reportGameUser " + worldName + " " + account + " " + level);
    }

    public static void exit() {
        asked.add("exit");
    }

    public static void onNewIntent(Intent intent) {
        asked.add("onNewIntent " + intent.getAction());
    }

    /**
     * Claims only the sign-in requests that it started itself.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_LOGIN || s_listener == null) {
            return false;
        }
        LoginListener listener = s_listener;
        s_listener = null;
        if (s_account != null) {
            listener.onLogin(s_account[0], s_account[1], s_account[2]);
        } else {
            listener.onFailure();
        }
        return true;
    }
}
