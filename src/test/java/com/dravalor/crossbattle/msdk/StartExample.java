/*
 * Launches MainActivity through AppTest.launch, so storage is mounted and the manifest's
 * permissions are granted. It then prints the view tree under the content root, the engine's save
 * and caches paths, and the platform's app and channel ids, and destroys the activity. It asserts
 * nothing; its output is only for reading.
 */
package com.dravalor.crossbattle.msdk;

import android.view.View;
import android.view.ViewGroup;

import com.dravalor.crossbattle.lib.AnI2dActivity;
import com.dravalor.weysdk.WSdkPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its host does (mvn test -Dtest=StartExample) and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Prints one line per view with its class name and width by height, then recurses into each
     * child of a ViewGroup with two more spaces of indent.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void start() {
        ActivityController<MainActivity> controller = AppTest.launch();
        MainActivity activity = controller.get();
        System.out.println("content view:");
        print(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), "  ");
        System.out.println("save path: " + AnI2dActivity.ms_savePath);
        System.out.println("caches path: " + AnI2dActivity.ms_cachesPath);
        WSdkPlatform platform = WSdkPlatform.getInstance();
        System.out.println("platform: app id " + platform.WSdkGetAppId() + ", channel " + platform.WSdkGetChannelId());
        // The activity is torn down here by hand, because this class does not extend AppTest and
        // has no @After of its own.
        controller.pause().stop().destroy();
    }
}
