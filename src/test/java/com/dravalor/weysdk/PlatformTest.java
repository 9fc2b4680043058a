/*
 * Drives WSdkPlatform, the singleton the game calls, against a running MainActivity. Sign-in and
 * user switching take their outcome from the account set on SDKTxwyPassportEx once the started
 * sign-in screen returns. Other SDK calls are checked by the order recorded in its asked list.
 * Sharing starts an activity for result per network and reports back under a log tag, ids come
 * from init and Build.SERIAL, and Adjust tracking is read by reflection from the Adjust SDK's
 * queue.
 */
package com.dravalor.weysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.dravalor.crossbattle.msdk.AppTest;
import com.txwy.passport.sdk.SDKTxwyPassportEx;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlatformTest extends AppTest {
    private final WSdkPlatform platform = WSdkPlatform.getInstance();

    /**
     * Idles the main looper so the sign-in screen gets started, then answers it with RESULT_OK and
     * no data. The account seen afterwards is therefore whatever setAccount set.
     */
    private void answerSignIn() {
        idle();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void signInAnswersFromThePassportResult() {
        SDKTxwyPassportEx.setAccount("u1001", "Rin", "sess-42");
        platform.WSdkLogin();
        answerSignIn();
        assertTrue(platform.WSdkIsLogin());
        assertEquals("u1001", platform.WSdkGetUid());
        assertEquals("Rin", platform.WSdkGetNickName());
        assertEquals("sess-42", platform.WSdkGetSession());

        // Logout is checked after idling the looper; the uid then reads as an empty string, not
        // null.
        platform.WSdkLogout();
        idle();
        assertFalse(platform.WSdkIsLogin());
        assertEquals("", platform.WSdkGetUid());

        // With no account set, switching user still returns true and starts sign-in, but answering
        // it leaves the platform logged out with an empty session.
        SDKTxwyPassportEx.setAccount(null, null, null);
        assertTrue(platform.WSdkSwitchUser(true));
        answerSignIn();
        assertFalse(platform.WSdkIsLogin());
        assertEquals("", platform.WSdkGetSession());
    }

    @Test
    public void sdkScreensAndReportsReachThePassportSdk() {
        SDKTxwyPassportEx.asked.clear();
        platform.WSdkAccountMgr();
        platform.WSdkCreateFloatButton();
        platform.WSdkShowFloatButton(10, 20, true);
        platform.WSdkShowForum();
        platform.WSdkReportGameUser("world-3", "acc-7", "12");
        idle();
        platform.WSdkDestroyFloatButton();
        platform.WSdkExit();
        assertEquals(Arrays.asList("accountMgr", "createFloatButton", "showFloatButton 10 20 true", "showForum",
                "reportGameUser world-3 acc-7 12", "destroyFloatButton", "exit"), SDKTxwyPassportEx.asked);
    }

    @Test
    public void idsAreWhatInitWasGivenAndTheSerial() {
        // Build.SERIAL is set by reflection, so WSdkGetIdentify has a known value to return.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "ZX1G22KHQK");
        assertEquals("YOUR_APP_ID", platform.WSdkGetAppId());
        assertEquals("txwy_tw_dgc", platform.WSdkGetChannelId());
        assertEquals("ZX1G22KHQK", platform.WSdkGetIdentify());
    }

    /**
     * Shares through one network, answers the started screen with the given code, and checks the
     * first log under the snsModule callback tag. It expects success for both RESULT_OK and
     * RESULT_CANCELED.
     */
    private Intent shareAndAnswer(String sns, int resultCode) {
        ShadowLog.clear();
        platform.WSdkShare(sns, "hi", "https://example.com/e", "");
        idle();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(sent.intent, resultCode, null);
        assertEquals("success", ShadowLog.getLogsForTag("---snsModule callback--->").get(0).msg);
        return sent.intent;
    }

    @Test
    public void shareGoesThroughEachModuleAndItsResultComesBack() {
        install("com.twitter.android");
        install("com.facebook.katana");
        Intent tweet = shareAndAnswer("Twitter", Activity.RESULT_OK);
        assertEquals("com.twitter.android", tweet.getPackage());
        // Twitter gets the text and link joined by one space, while Facebook below gets only the
        // link.
        assertEquals("hi https://example.com/e", tweet.getStringExtra(Intent.EXTRA_TEXT));
        Intent post = shareAndAnswer("Facebook", Activity.RESULT_CANCELED);
        assertEquals("com.facebook.katana", post.getPackage());
        assertEquals("https://example.com/e", post.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Intent.ACTION_CHOOSER, shareAndAnswer("Share", Activity.RESULT_OK).getAction());

        // Line is not installed here, so its store page is opened instead of a share screen, and
        // the callback logs failure.
        ShadowLog.clear();
        platform.WSdkShare("Line", "hi", "", "");
        idle();
        assertEquals(Uri.parse("market://details?id=jp.naver.line.android"),
                shadowOf(activity).getNextStartedActivity().getData());
        assertEquals("failure", ShadowLog.getLogsForTag("---snsModule callback--->").get(0).msg);
    }

    /**
     * Looks up the field on the owner's own class, private or not; a field declared only in a
     * superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void loginAndRevenueAreTrackedByAdjust() throws Exception {
        final Object handler = field(Adjust.getDefaultInstance(), "activityHandler");
        // Tracks one login with true and zero revenue, and one with false and 480. The queue shows
        // them as f41hbm with no revenue and df4amo with 480.00000 JPY.
        platform.WSdkAdjustTrackLogin(true, 0);
        platform.WSdkAdjustTrackLogin(false, 480);
        final List<String> events = new ArrayList<String>();
        // The queue is filled on Adjust's threads, so each try copies it afresh and waits until at
        // least two events are there with the df4amo one last.
        idleUntil(() -> {
            events.clear();
            // the SDK's own queue of packages to send: offline here, so they stay in it
            for (ActivityPackage p : new ArrayList<ActivityPackage>((List<ActivityPackage>) field(field(handler, "packageHandler"), "packageQueue"))) {
                events.add(p.getParameters().get("event_token") + " " + p.getParameters().get("revenue") + " " + p.getParameters().get("currency"));
            }
            return events.size() >= 2 && events.get(events.size() - 1).startsWith("df4amo");
        });
        assertTrue(events.contains("f41hbm null null"));
        assertTrue(events.contains("df4amo 480.00000 JPY"));
    }
}
