/*
 * Checks what launching MainActivity leaves behind through AppTest's setup: the layout with the
 * engine surface and a text field, the save and caches directories under external storage, the
 * static references to the live activity, and the platform's channel. It also checks that a second
 * activity created while the first lives finishes at once without setup. The last test shows that
 * a new intent and destruction both reach the passport SDK, whose asked list records each call it
 * gets.
 */
package com.dravalor.crossbattle.msdk;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dravalor.crossbattle.lib.AnI2dActivity;
import com.dravalor.crossbattle.lib.I2dSurface;
import com.dravalor.weysdk.WSdkPlatform;
import com.txwy.passport.sdk.SDKTxwyPassportEx;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import jp.co.dravalor.ActivityHelper;

public class StartTest extends AppTest {

    @Test
    public void startSetsUpEngineLayoutAndPlatform() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        assertSame(activity.m_UIKit.getLayoutView(), layout);
        assertTrue(layout.getChildAt(0) instanceof I2dSurface);
        assertTrue(layout.getChildAt(1) instanceof EditText);
        assertNotNull(layout.getBackground());
        // For example, with external storage at /sdcard and package p, the save path is
        // /sdcard/Android/data/p/Save/, including the trailing slash.
        String appData = Environment.getExternalStorageDirectory() + "/Android/data/" + activity.getPackageName();
        assertEquals(appData + "/Save/", AnI2dActivity.ms_savePath);
        assertTrue(new File(AnI2dActivity.ms_savePath).isDirectory());
        assertTrue(new File(AnI2dActivity.ms_cachesPath).isDirectory());
        assertSame(activity, AnI2dActivity.i2dActivity);
        assertSame(activity, MainActivity.g_MainActivityInstance);
        assertSame(activity, ActivityHelper.getActivity());
        assertEquals("txwy_tw_dgc", WSdkPlatform.getInstance().WSdkGetChannelId());
    }

    @Test
    public void secondLaunchWhileFirstLivesSkipsSetup() {
        // The passport SDK's recorded calls are counted before the second create, so the test can
        // show the duplicate added none.
        int sdkInits = SDKTxwyPassportEx.asked.size();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity duplicate = second.get();
        assertTrue(duplicate.isMainActivityDuplicated());
        assertTrue(duplicate.isFinishing());
        assertNull(duplicate.m_UIKit);
        // The duplicate's content root has no children, so it set no layout.
        assertEquals(0, ((ViewGroup) duplicate.findViewById(android.R.id.content)).getChildCount());
        assertEquals(sdkInits, SDKTxwyPassportEx.asked.size());
        assertSame(activity, AnI2dActivity.i2dActivity);
        assertSame(activity, ActivityHelper.getActivity());
    }

    @Test
    public void newIntentIsKeptAndDestroyExitsTheSdk() {
        Intent intent = new Intent("com.example.OPEN");
        controller.newIntent(intent);
        assertSame(intent, activity.getIntent());
        assertTrue(SDKTxwyPassportEx.asked.contains("onNewIntent com.example.OPEN"));
        // The record is cleared here so that the first call destroy produces sits at index 0 and
        // can be checked as exit.
        SDKTxwyPassportEx.asked.clear();
        controller.pause().stop().destroy();
        assertEquals("exit", SDKTxwyPassportEx.asked.get(0));
        // Once destroyed, the activity is no longer held in the engine's static reference.
        assertNull(AnI2dActivity.i2dActivity);
    }
}
