/*
 * Robolectric tests, run against the activity AppTest sets up, for the engine's Java side: the
 * editor's round trip through the task thread, opening an address, sending SMS with a toast per
 * send result, and mapping network codes to carrier ids. Results that come back on other threads
 * or the looper are awaited with idleUntil or idle rather than checked at once.
 */
package com.dravalor.crossbattle.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dravalor.crossbattle.msdk.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

public class EngineBridgeTest extends AppTest {

    @Test
    public void editorTasksShowKeyboardLimitTextAndEndOnDone() throws Exception {
        // Child 1 is the editor, since init adds the surface first.
        final EditText editor = (EditText) ((ViewGroup) activity.m_UIKit.getLayoutView()).getChildAt(1);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        final org.robolectric.shadows.ShadowInputMethodManager keyboard = shadowOf(imm);
        assertFalse(editor.hasFocus());

        editor.requestFocus();
        idleUntil(keyboard::isSoftInputVisible);

        editor.setText("abcdefghijklmnopqrstuvwxyz");
        // The listener queues all 26 letters and checkSetCharNum cuts them to 16, so the editor
        // ends with a through p.
        idleUntil(() -> editor.getText().toString().equals("abcdefghijklmnop"));

        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done hides the keyboard and clears focus, and the cut text stays.
        idleUntil(() -> !keyboard.isSoftInputVisible() && !editor.hasFocus());
        assertEquals("abcdefghijklmnop", editor.getText().toString());

        // A task pushed to a thread that was stopped and joined must not throw.
        I2dTaskThread stopped = new I2dTaskThread();
        stopped.Stop();
        stopped.join(5000);
        stopped.PushTask(stopped.newTask(I2dTaskThread.m_Task_Wait));
    }

    @Test
    public void engineOpensAddressWithActionView() throws Exception {
        activity.m_UIKit.startDownload("https://example.com/patch/1.zip");
        // startDownload goes through the task thread, so the test waits for the started activity.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/patch/1.zip"), opened.getData());
    }

    @Test
    public void smsIsSentAndEachSendResultShowsItsToast() {
        new SMS().SendSMS("5551234", "");

        int[] codes = {Activity.RESULT_OK, SmsManager.RESULT_ERROR_GENERIC_FAILURE,
                SmsManager.RESULT_ERROR_RADIO_OFF, SmsManager.RESULT_ERROR_NULL_PDU, SmsManager.RESULT_ERROR_NO_SERVICE};
        String[] toasts = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            new SMS().SendSMS("5551234", "hi " + i);
            ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
            assertEquals("5551234", sent.getDestinationAddress());
            assertEquals("hi " + i, sent.getText());
            assertNotNull(sent.getSentIntent());
            int shown = ShadowToast.shownToastCount();
            // Each code is delivered as the ordered broadcast's initial result code.
            activity.sendOrderedBroadcast(new Intent("SMS_SEND_ACTIOIN_FOR_THE_HORDE"), null, null, null, codes[i], null, null);
            idle();
            // Each result shows at most one toast.
            assertTrue(ShadowToast.shownToastCount() <= shown + 1);
            toasts[i] = ShadowToast.shownToastCount() > shown ? ShadowToast.getTextOfLatestToast() : null;
        }
        // OK and generic failure toast different texts, radio off and null PDU name their error at
        // the end, and no service shows no toast.
        assertNotNull(toasts[0]);
        assertNotEquals(toasts[0], toasts[1]);
        assertTrue(toasts[2].endsWith("RADIO_OFF"));
        assertTrue(toasts[3].endsWith("NULL_PDU"));
        assertNull(toasts[4]);
    }

    @Test
    public void carrierMapsNetworkCodeToItsId() {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        // The GSM case sets a subscriber id and the CDMA cases a SIM operator code; each must map
        // to the id given.
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        tm.setSubscriberId("310070123456789");
        assertEquals(1, SMS.GetCarrier());
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        tm.setSimOperator("46003");
        assertEquals(3, SMS.GetCarrier());
        tm.setSimOperator("46001");
        assertEquals(2, SMS.GetCarrier());
        tm.setSimOperator("46099");
        // An operator code not among the known ones maps to 0.
        assertEquals(0, SMS.GetCarrier());
    }
}
