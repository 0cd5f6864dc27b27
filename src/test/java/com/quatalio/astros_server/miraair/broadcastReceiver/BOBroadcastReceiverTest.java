/*
 * Sends broadcasts to the running program and checks their effects on the stored settings, the
 * home screen, the overlay's toast list and the libWPS log. Each action is the shared ACTION
 * prefix plus a name; send broadcasts it through the app and then pumps, while the unknown-action
 * test calls onReceive directly. The log test plants two files in ASTROS/LOG on external storage,
 * 15 and 13 days old, and expects only the older one removed and exactly one new log written.
 */
package com.quatalio.astros_server.miraair.broadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.quatalio.astros_server.host.Host;
import com.quatalio.astros_server.miraair.BOActivity;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.miraair.service.OverlayWindowService;
import com.quatalio.astros_server.util.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Broadcasts sent to the running program, and log saving. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BOBroadcastReceiverTest {
    /**
     * Prefix of every action sent here; a name such as DEVICE_NAME_CHANGED is appended to it.
     */
    private static final String ACTION = "com.quatalio.astros_server.miraair.";

    @Before
    public void setUp() {
        Host.reset();
        Host.launch();
    }

    @After
    public void tearDown() {
        Host.end();
    }

    private static void send(Intent intent) {
        Host.app().sendBroadcast(intent);
        Host.pump();
    }

    private static boolean engineGot(String call) {
        return ShadowLog.getLogsForTag("libWPS").stream().anyMatch(l -> l.msg.startsWith(call));
    }

    @Test
    public void broadcastsRenameSwitchRemoteViewAndToast() {
        // A second launch, so that BOActivity is open and BOActivity.get() has a device_name view
        // to read.
        Host.launch();
        // The name is stored first; the DEVICE_NAME_CHANGED broadcast carries no extra, so the
        // screen can only take the new name from SPHelper.
        SPHelper.get().setDeviceName("Room 3");

        send(new Intent(ACTION + "DEVICE_NAME_CHANGED"));
        send(new Intent(ACTION + "REMOTE_VIEW_ON"));
        send(new Intent(ACTION + "TOAST_MESSAGE").putExtra("message", "Meeting at 10"));

        assertEquals("Room 3", ((TextView) BOActivity.get().findViewById(R.id.device_name)).getText().toString());
        assertTrue(SPHelper.get().allowRemoteView());
        assertTrue(engineGot("enableRemoteView("));
        assertTrue(OverlayWindowService.msgRecyclerView.msgs().contains("Meeting at 10"));

        send(new Intent(ACTION + "REMOTE_VIEW_OFF"));

        assertFalse(SPHelper.get().allowRemoteView());
    }

    @Test
    public void anUnknownActionChangesNothing() {
        String name = SPHelper.get().deviceName();

        // Called directly instead of broadcast; an unknown action must leave both the stored name
        // and the save-log flag as they were.
        new BOBroadcastReceiver().onReceive(Host.app(), new Intent(ACTION + "NO_SUCH_ACTION"));
        Host.pump();

        assertEquals(name, SPHelper.get().deviceName());
        assertFalse(SPHelper.get().allowSaveLog());
    }

    @Test
    public void savingLogsWritesTheAppLogAndRemovesLogsOlderThanFourteenDays() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "ASTROS/LOG");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File expired = new File(dir, "old.log");
        File fresh = new File(dir, "recent.log");
        Files.writeString(expired.toPath(), "old");
        Files.writeString(fresh.toPath(), "recent");
        // 15 days is past the fourteen-day limit and 13 days is inside it, so only old.log should
        // be deleted.
        assertTrue(expired.setLastModified(System.currentTimeMillis() - Duration.ofDays(15).toMillis()));
        assertTrue(fresh.setLastModified(System.currentTimeMillis() - Duration.ofDays(13).toMillis()));

        send(new Intent(ACTION + "SAVE_LOG_ON"));
        // Half a second more of run time before the files are checked.
        Host.run(Duration.ofMillis(500));

        assertTrue(SPHelper.get().allowSaveLog());
        assertFalse(expired.exists());
        assertTrue(fresh.exists());
        // Lists every file except recent.log; with old.log deleted, the one that remains must be
        // the log just written.
        File[] logs = dir.listFiles((d, n) -> !n.equals("recent.log"));
        assertEquals(1, logs.length);
        assertTrue(Files.readString(logs[0].toPath()).contains("onSaveLogEvent enable:true"));

        send(new Intent(ACTION + "SAVE_LOG_OFF"));
        assertFalse(SPHelper.get().allowSaveLog());
    }
}
