package com.dravalor.crossbattle.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.adjust.sdk.Adjust;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

/**
 * Starts the app as its host does: storage mounted, the manifest's permissions granted as an
 * install grants them, then MainActivity launched. Adjust is put offline before it resumes, so nothing leaves the
 * machine. Every test class shares this one configuration, as the engine library binds to one
 * class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    public static void grantManifestPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static ActivityController<MainActivity> launch() {
        grantManifestPermissions();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        Adjust.setOfflineMode(true);
        return c.start().resume().visible();
    }

    @Before
    public void startApp() {
        controller = launch();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The app of that package, as installed on the device. */
    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds; the work behind it may be on other threads. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
