/*
 * Entry activity that configures the game runtime and wires the payment and login SDK into the
 * activity lifecycle. onCreate fills the inherited path, name and rendering fields before calling
 * the base onCreate, so they are already set when it runs. Unless the activity is a duplicate, it
 * then registers the platform, builds or reuses the static surface, sets up the UI kit as the
 * content view and records itself as the global instance. Later lifecycle callbacks forward new
 * intents, activity results and destruction to WSdkPlatform.
 */
package com.dravalor.crossbattle.msdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.dravalor.crossbattle.lib.ActivityMgr;
import com.dravalor.crossbattle.lib.AnI2dActivity;
import com.dravalor.crossbattle.lib.AnI2dUIKit;
import com.dravalor.crossbattle.lib.I2dSurface;
import com.dravalor.weysdk.WSdkPlatform;
import com.dravalor.weysdk.WSdkPlatform_Txwy;
import com.txwy.passport.sdk.SDKTxwyPassportEx;

public class MainActivity extends AnI2dActivity {

    public static String TAG = "MainActivity";
    private static final String SAVE_PATH = "/Save/";
    private static final String CACHES_PATH = "/Caches/";
    /**
     * Static, so every instance of this activity shares one platform object.
     */
    private static WSdkPlatform_Txwy platform = new WSdkPlatform_Txwy();
    /**
     * Assigned only at the end of a non-duplicate onCreate.
     */
    public static MainActivity g_MainActivityInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "-----onCreate-----");

        IsDebug = false;
        UsingGLES1 = true;

        ms_appPath = "";
        String packageName = getPackageName();
        // Example: package "a.b" with external storage mounted saves to
        // <external>/Android/data/a.b/Save/; otherwise to <data>/data/a.b/Save/.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            ms_savePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + packageName + SAVE_PATH;
            ms_cachesPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + packageName + CACHES_PATH;
        } else {
            ms_savePath = Environment.getDataDirectory().getPath() + "/data/" + packageName + SAVE_PATH;
            ms_cachesPath = Environment.getDataDirectory().getPath() + "/data/" + packageName + CACHES_PATH;
        }

        ms_appName = "crossbattle";
        ms_i2dAppLibName = "crossbattle";
        // Must come after the assignments above.
        super.onCreate(savedInstanceState);

        // A duplicate instance skips all setup below and does not replace g_MainActivityInstance.
        if (!isMainActivityDuplicated()) {
            platform.init(this,this);
            // Registering under ePlatform_Txwy is what lets the WSdkPlatform.getInstance() calls
            // in later callbacks reach this platform.
            WSdkPlatform.getInstance().setPlatform(WSdkPlatform.ePlatform_Txwy, platform);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The surface is static and is reused if an earlier instance left one.
            if (msSurface == null) {
                Log.i(TAG, "onCreate  new I2dSurface");
                msSurface = new I2dSurface(this);
            } else {
                Log.i(TAG, "onCreate   I2dSurface exists.");
            }
            msSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);

            int   scal_width;
            int   scal_height;

            // Full display size in pixels, passed to the UI kit for scaling.
            scal_width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            scal_height = getWindow().getWindowManager().getDefaultDisplay().getHeight();

            m_UIKit = AnI2dUIKit.getInstance();
            // getIdentifier returns 0 when no resource has that name.
            int background_id = getResources().getIdentifier("splash", "drawable",
                    getPackageName());
            int strback = getResources().getIdentifier("back", "string",
                    getPackageName());
            m_UIKit.init(this, msSurface, scal_width, scal_height, background_id, strback);
            setContentView(m_UIKit.getLayoutView());

            Log.d("TXWY SDK", "init");
            platform.init(this, null, "YOUR_APP_ID",
                    "YOUR_APP_KEY",
                    "txwy_tw_dgc",
                    0,
                    false);
            g_MainActivityInstance = this;
            ActivityMgr.getInstance().addActivity(this);
        }

    }

    @Override
    protected void onResume() {
        Log.i(TAG, "-----onResume-----");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "-----onPause-----");
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "-----onDestroy-----");
        super.onDestroy();
        // Runs after the base teardown, on every destroy including that of a duplicate instance.
        WSdkPlatform.getInstance().WSdkExit();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Any exception here is swallowed so a new intent never crashes the activity.
        try {
            Log.i(TAG, "-----onNewIntent-----");
            super.onNewIntent(intent);
            // Makes later getIntent() calls return this intent rather than the one that created
            // the activity.
            setIntent(intent);
            WSdkPlatform.getInstance().WSdkOnNewIntent(intent);
        } catch (Exception e) {
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The passport SDK sees the result first; only results it does not handle go to
        // WSdkPlatform, and the base method is always called.
        if (!SDKTxwyPassportEx.handleActivityResult(requestCode, resultCode, data)) {
            WSdkPlatform.getInstance().WSdkOnActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
