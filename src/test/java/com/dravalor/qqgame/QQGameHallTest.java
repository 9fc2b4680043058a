/*
 * Builds QQGameHall from launch intents, then checks what it reads from them and what launch
 * broadcasts. With the hall flag set, it is enabled and gives the account as its decimal text
 * bytes, the key and the report channel as passed, and an empty stat channel. Its launch then
 * sends one notification broadcast that carries the game id. Without the flag it is disabled,
 * reads the account as "0", and its launch sends nothing more.
 */
package com.dravalor.qqgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import com.dravalor.crossbattle.msdk.AppTest;

public class QQGameHallTest extends AppTest {

    @Test
    public void hallLaunchIsReadAndAnnounced() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent().putExtra(CommonKey.KEY_START_FROM_HALL, true)
                .putExtra(CommonKey.KEY_CUR_ACCOUNT, 12345L)
                .putExtra(CommonKey.KEY_INTENT_A2A2KEY, new byte[]{7, 8})
                .putExtra(CommonKey.KEY_INTENT_REPORT_CHID, "ch9");
        QQGameHall hall = new QQGameHall(app, launch);
        assertTrue(hall.isEnable());
        assertArrayEquals("12345".getBytes(), hall.getAccount());
        assertArrayEquals(new byte[]{7, 8}, hall.getA2A2Key());
        assertArrayEquals("ch9".getBytes(), hall.getChid());
        assertEquals(0, hall.getstatChannel().length);
        hall.launch();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.tencent.qqgame.gamenotification", sent.get(0).getAction());
        assertEquals(10059, sent.get(0).getIntExtra("KEY_GAME_ID", 0));

        QQGameHall plain = new QQGameHall(app, new Intent().putExtra(CommonKey.KEY_CUR_ACCOUNT, 12345L));
        assertFalse(plain.isEnable());
        assertArrayEquals("0".getBytes(), plain.getAccount());
        plain.launch();
        // There is still one broadcast in total, so the disabled hall's launch sent none.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }
}
