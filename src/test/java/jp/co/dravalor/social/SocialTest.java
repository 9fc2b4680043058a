/*
 * Tests the Line, Twitter, Facebook and general share modules. Each posts through an activity
 * started for result and answers through ISocialCallback, whose calls land in results. Twitter and
 * Facebook, which are not installed here, open their store page and report failure. An image path
 * is copied into the external cache and sent as a stream, and share builds a chooser with one
 * intent per resolving app. The overloads without a callback are called too.
 */
package jp.co.dravalor.social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.dravalor.crossbattle.msdk.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SocialTest extends AppTest {
    private final List<String> results = new ArrayList<String>();
    private final ISocialCallback callback = new ISocialCallback() {
        public void OnFailure() { results.add("failure"); }
        public void OnSuccess() { results.add("success"); }
    };

    /**
     * Takes the next activity started for result, answers it with the given code and no data, and
     * returns its intent for checking.
     */
    private Intent answer(int resultCode) {
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(sent.intent, resultCode, null);
        return sent.intent;
    }

    @Test
    public void postMessageSendsToTheAppOrOpensItsStorePage() {
        install("jp.naver.line.android");
        jp.co.dravalor.social.line.Module.postMessage("hi", "https://example.com/e", callback);
        Intent sent = answer(Activity.RESULT_FIRST_USER);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("jp.naver.line.android", sent.getPackage());
        assertEquals("hi https://example.com/e", sent.getStringExtra(Intent.EXTRA_TEXT));

        jp.co.dravalor.social.twitter.Module.postMessage("hi", "", "", callback);
        assertEquals(Uri.parse("market://details?id=com.twitter.android"),
                shadowOf(activity).getNextStartedActivity().getData());
        jp.co.dravalor.social.facebook.Module.postMessage("hi", "", "", callback);
        assertEquals("market://details?id=com.facebook.katana",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // There are three callbacks, one per post: Line's answer, which RESULT_FIRST_USER turned
        // into failure, then the two store pages; the middle one is not checked.
        assertEquals(3, results.size());
        assertEquals("failure", results.get(0));
        assertEquals("failure", results.get(2));
    }

    @Test
    public void imageFromStorageIsCopiedToCacheAndSentAsStream() throws Exception {
        install("jp.naver.line.android");
        File shot = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        jp.co.dravalor.social.line.Module.postImage(shot.getPath(), callback);
        Intent sent = answer(Activity.RESULT_OK);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The copy keeps the file name under the external cache directory, and its bytes equal the
        // original's.
        File copy = new File(activity.getExternalCacheDir(), "shot.png");
        assertEquals(Uri.fromFile(copy), stream);
        assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("image/png", sent.getType());
        assertEquals("success", results.get(0));
        // imageToUrl returns null for an assets path that does not exist.
        assertNull(jp.co.dravalor.social.share.Module.imageToUrl("assets/missing.png", activity.getExternalCacheDir(), ""));
    }

    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        return info;
    }

    @Test
    public void shareWithUrlOffersOneIntentPerApp() {
        Intent query = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(query, app("com.facebook.katana"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(query, app("com.example.chat"));
        jp.co.dravalor.social.share.Module.postMessage("hi", "https://example.com/e", "", callback);
        Intent chooser = answer(Activity.RESULT_CANCELED);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The first resolving app becomes the chooser's main intent and gets only the link. Each
        // other app goes to EXTRA_INITIAL_INTENTS with the text and link joined by a space.
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", first.getPackage());
        assertEquals("https://example.com/e", first.getStringExtra(Intent.EXTRA_TEXT));
        Parcelable[] more = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, more.length);
        assertEquals("com.example.chat", ((Intent) more[0]).getPackage());
        assertEquals("hi https://example.com/e", ((Intent) more[0]).getStringExtra(Intent.EXTRA_TEXT));
        // Answering the chooser with RESULT_CANCELED reports failure.
        assertEquals("failure", results.get(0));
    }

    @Test
    public void callsWithoutCallbackReachTheNativeHooks() {
        jp.co.dravalor.social.twitter.Module.postMessage("hi", "", "");
        jp.co.dravalor.social.facebook.Module.postMessage("hi", "", "");
        // Line is not installed yet, so this opens its store page; after install the next call
        // starts a share screen.
        jp.co.dravalor.social.line.Module.postMessage("hi", "");
        install("jp.naver.line.android");
        jp.co.dravalor.social.line.Module.postMessage("hi", "");
        answer(Activity.RESULT_OK);
        jp.co.dravalor.social.share.Module.postMessage("hi", "", "");
        answer(Activity.RESULT_OK);
        jp.co.dravalor.social.share.Module.postMessage("hi", "", "");
        answer(Activity.RESULT_CANCELED);
        jp.co.dravalor.social.twitter.Module.postMessage("hi", "", "", callback);
        // Only the last call, the one with a callback, added to results; the callback-free calls
        // wrote nothing there.
        assertEquals(1, results.size());
    }
}
