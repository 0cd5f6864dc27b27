/*
 * Drives remote view end to end: a broadcast turns it on, engine callbacks through BOServer accept
 * a client and open or close its screen stream, and the test checks that ScreenProjectionService
 * starts, paces and stops capture. It also checks that remote touches come out as injected
 * MotionEvents. Each test launches a fresh host whose instrumentation only records touches.
 */
package com.quatalio.astros_server.miraair.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.MotionEvent;

import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.host.Host;
import com.quatalio.astros_server.host.HostProjection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** BeamOp clients watch the box's screen (ScreenProjectionService) and touch it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemoteViewTest {
    /**
     * Touches the host injected, locked both where the recording instrumentation fills it and
     * where the batch test reads it.
     */
    private final List<MotionEvent> injected = new ArrayList<>();

    @Before
    public void start() {
        Host.reset();
        Host.launch();
        // The system's input injection, as the host sees it.
        BOServerService.get().instrumentation = new Instrumentation() {
            @Override
            public void sendPointerSync(MotionEvent event) {
                synchronized (injected) {
                    // A copy, so the recorded event stays readable whatever the caller later does
                    // with its own object.
                    injected.add(MotionEvent.obtain(event));
                }
            }
        };
    }

    @After
    public void tearDown() {
        Host.end();
    }

    private static void remoteViewOn() {
        // Cleared first so engineCalls shows only the engine calls this broadcast causes.
        ShadowLog.clear();
        Host.app().sendBroadcast(new Intent("com.quatalio.astros_server.miraair.REMOTE_VIEW_ON"));
        // With the looper paused, the broadcast waits in the main queue until the host is pumped.
        Host.pump();
    }

    @Test
    public void aClientWatchesTheScreenAndTouchesIt() {
        remoteViewOn();
        assertTrue(engineCalls().contains("enableRemoteView"));
        // The engine writes its answer into the array; -1 shows whether it was written at all, and
        // the test expects 0.
        int[] accepted = {-1};
        Host.fromEngine(() -> { BOServer.get().onAcceptRemoteView("{\"cid\":\"5\"}", accepted); return null; });
        assertEquals(0, accepted[0]);

        viewerStarts("5", 1);
        HostProjection.awaitCapturing(true);
        // One viewer is expected to pace capture at 19 frames a second: 1000 / 19 = 52 ms by
        // integer division.
        assertEquals(1000 / 19, frameInterval());

        Host.fromEngine(() -> { BOServer.get().onRequestKeyFrame(); return null; });
        assertTrue(ShadowLog.getLogsForTag("ScreenService").stream().anyMatch(l -> l.msg.equals("requestKeyFrame")));

        Host.fromEngine(() -> { BOServer.get().onHIDRemoteTouchEvent("5", 1, new int[]{0}, new int[]{0}, new int[]{0}, new float[]{0.5f}, new float[]{0.25f}, 0); return null; });
        // Gives the host up to 100 rounds of 20 ms, 2 s in all, and stops at the first injected
        // event; if none came, get(0) throws and fails the test.
        for (int i = 0; i < 100 && injected.isEmpty(); i++) {
            Host.run(Duration.ofMillis(20));
        }
        MotionEvent touch = injected.get(0);
        assertEquals(MotionEvent.ACTION_DOWN, touch.getAction());
        assertEquals(BOServerService.get().screenWidth / 2, (int) touch.getX());
        assertEquals(BOServerService.get().screenHeight / 4, (int) touch.getY());

        viewerStops("5", 0);
        HostProjection.awaitCapturing(false);
    }

    @Test
    public void eachTouchOfABatchKeepsItsOwnAction() {
        // Remote view is not turned on here; the two touches differ only in their second int
        // array, and one of them is expected to come out as ACTION_UP.
        Host.fromEngine(() -> { BOServer.get().onHIDRemoteTouchEvent("5", 2, new int[]{0, 0}, new int[]{0, 1}, new int[]{0, 0},
                new float[]{0.5f, 0.5f}, new float[]{0.25f, 0.25f}, 0); return null; });
        for (int i = 0; i < 100 && injected.size() < 2; i++) {
            Host.run(Duration.ofMillis(20));
        }
        synchronized (injected) {
            assertTrue(injected.stream().anyMatch(e -> e.getAction() == MotionEvent.ACTION_UP));
        }
    }

    @Test
    public void theCountPacesTheProjectionAndOnlyTheLastViewerStopsIt() {
        remoteViewOn();
        viewerStarts("5", 1);
        // A report of 20 remote views slows capture to 12 frames a second, 1000 / 12 = 83 ms;
        // going back to 1 restores 52 ms while capture keeps running.
        viewerStarts("6", 20);
        assertEquals(1000 / 12, frameInterval());
        viewerStops("6", 1);
        HostProjection.awaitCapturing(true);
        assertEquals(1000 / 19, frameInterval());
        viewerStops("5", 0);
        HostProjection.awaitCapturing(false);
    }

    private static void viewerStarts(String cid, int remoteViews) {
        // The count travels in remoteViewStreamSize; sid and streamType are fixed, so streams
        // differ only by client id.
        String stream = "{\"cid\":\"" + cid + "\",\"sid\":\"2\",\"streamType\":2,\"remoteViewStreamSize\":" + remoteViews + "}";
        Host.fromEngine(() -> { BOServer.get().onStreamCreated(stream); return null; });
        assertEquals(0, (int) Host.fromEngine(() -> BOServer.get().onStreamStarted(stream)));
    }

    private static void viewerStops(String cid, int remoteViews) {
        String stream = "{\"cid\":\"" + cid + "\",\"sid\":\"2\",\"streamType\":2,\"remoteViewStreamSize\":" + remoteViews + "}";
        Host.fromEngine(() -> { BOServer.get().onStreamStopped(stream); BOServer.get().onStreamClosed(stream); return null; });
    }

    /** The capture loop's pause between frames, in ms. */
    private static int frameInterval() {
        // Read by reflection, so renaming the field breaks this only at run time.
        return ReflectionHelpers.getField(Host.service(ScreenProjectionService.class), "frameIntervalMs");
    }

    private static String engineCalls() {
        StringBuilder calls = new StringBuilder();
        ShadowLog.getLogsForTag("libWPS").forEach(l -> calls.append(l.msg).append('\n'));
        return calls.toString();
    }
}
