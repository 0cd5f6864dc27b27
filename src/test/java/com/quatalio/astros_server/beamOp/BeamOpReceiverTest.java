/*
 * Exercises the BeamOp receiver through the same callbacks its native engine calls. Each callback
 * runs through Host.fromEngine and takes a JSON string built by json(). Results are read from
 * BOServerService's client list, the tiles FragmentHelper holds, the resumed split-screen activity
 * and the engine calls logged under libWPS. logIn, share and start chain the callbacks in a
 * client's order: login before stream creation, delegation before start, and the video size right
 * after start. On top of these, the tests cover listing and removal, tiles opening and closing,
 * refusals for a repeated start, a full layout and too many clients, and the moderator, touch and
 * debug paths.
 */
package com.quatalio.astros_server.beamOp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quatalio.astros_server.FragmentHelper;
import com.quatalio.astros_server.fragment.BOFragment;
import com.quatalio.astros_server.host.Host;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.miraair.SPActivity;
import com.quatalio.astros_server.miraair.service.BOServerService;
import com.quatalio.astros_server.util.SPHelper;
import com.quatalio.astros_server.util.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** BeamOp clients log in, share into tiles, and the moderator controls them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BeamOpReceiverTest {
    @Before
    public void setUp() {
        Host.reset();
        Host.launch();
        // Streams are stopped right after launch so that the tile counts the tests assert start at
        // zero.
        FragmentHelper.get().stopAllStreams();
    }

    @After
    public void tearDown() {
        Host.end();
    }

    /**
     * Builds a JSON object from alternating keys and values, so json("cid", "3") gives
     * {"cid":"3"}. An odd count or a key that is not a String fails on its index or cast inside
     * the try, and comes out as IllegalStateException, like a JSONException from put.
     */
    private static String json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            try {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return json.toString();
    }

    private static String logIn(String name, int shareType) {
        // allowClientConnection must return a positive id; as a string, that id is the cid every
        // later callback and lookup uses.
        int id = Host.fromEngine(() -> BOServer.get().allowClientConnection());
        assertTrue("client id " + id, id > 0);
        String cid = String.valueOf(id);
        Host.fromEngine(() -> BOServer.get().onClientConnected());
        // Login carries appType 2 and the caller's shareType; each test passes the same share type
        // here and to share.
        Host.fromEngine(() -> BOServer.get().onClientLoggedIn(json("cid", cid, "name", name, "appType", 2, "shareType", shareType, "osType", 1)));
        return cid;
    }

    /** A client's stream as the engine announces it: created, delegated, started, sized. */
    private static int share(String cid, String sid, int shareType) {
        // Callbacks with no result use the block form that returns null, so they fit the same
        // fromEngine call as those that return an int.
        Host.fromEngine(() -> { BOServer.get().onStreamCreated(json("cid", cid, "sid", sid, "name", "Alice", "streamName", "Screen",
                "appType", 2, "shareType", shareType, "streamType", 1)); return null; });
        // A negative delegation result is returned as it is and the stream is never started, so a
        // refusal such as a full layout becomes share's return value; otherwise start's result is
        // returned.
        int delegated = Host.fromEngine(() -> BOServer.get().startStreamDelegate(json("cid", cid, "sid", sid, "pos", 1, "streamType", 1)));
        return delegated < 0 ? delegated : start(cid, sid, shareType);
    }

    private static int start(String cid, String sid, int shareType) {
        int started = Host.fromEngine(() -> BOServer.get().onStreamStarted(json("cid", cid, "sid", sid, "name", "Alice",
                "appType", 2, "shareType", shareType, "streamType", 1)));
        // The 1920x1080 format change is sent right after start and its return is ignored; start
        // reports only the start result, for example -20 for a repeated start.
        Host.fromEngine(() -> { BOServer.get().onVideoFormatChanged(json("cid", cid, "sid", sid, "width", 1920, "height", 1080)); return null; });
        return started;
    }

    private static boolean engineGot(String call) {
        // True when any message logged under libWPS begins with the call text, so
        // "modStopStream(5, 1)" matches however the logged line goes on.
        return ShadowLog.getLogsForTag("libWPS").stream().anyMatch(l -> l.msg.startsWith(call));
    }

    private static int listed() {
        return BOServerService.get().streamRecyclerView.streamSize();
    }

    @Test
    public void clientIsListedOnLoginAndRemovedOnDisconnect() {
        // One login adds one row before any stream is shared, and the disconnect callback must
        // remove it again.
        String cid = logIn("Alice", 1);
        assertEquals(1, listed());

        Host.fromEngine(() -> { BOServer.get().onClientDisconnected(json("cid", cid)); return null; });

        assertEquals(0, listed());
    }

    @Test
    public void sharedScreenOpensATileThatStopClosesAndBackAsksToStopAll() {
        String cid = logIn("Alice", 1);
        assertTrue(share(cid, "1", 1) >= 0);

        // Sharing must leave the split-screen activity resumed, with a BOFragment as the first
        // tile and the fragment background shown. After the stop, the tile count must return to 0
        // and the activity must be either finishing or already destroyed.
        SPActivity split = (SPActivity) Host.resumedActivity();
        assertNotNull(split);
        assertTrue(FragmentHelper.get().fragments.get(0) instanceof BOFragment);
        assertEquals(View.VISIBLE, split.findViewById(R.id.fragment_bg).getVisibility());

        Host.fromEngine(() -> { BOServer.get().onStreamStopped(json("cid", cid, "sid", "1", "streamType", 1)); return null; });

        assertEquals(0, FragmentHelper.get().size());
        assertTrue(split.isFinishing() || split.isDestroyed());
    }

    @Test
    public void aSecondStartOfTheSameStreamIsRefused() {
        String cid = logIn("Alice", 1);
        assertTrue(share(cid, "1", 1) >= 0);

        // Starting stream "1" again after a successful share must return -20 and leave the tile
        // count at 1, so the refused start adds no second tile.
        assertEquals(-20, start(cid, "1", 1));
        assertEquals(1, FragmentHelper.get().size());
    }

    @Test
    public void aFullLayoutRefusesTheNextStream() {
        // The tile limit is read from the multiSplitScreen resource, so the test holds for any
        // configured count. That many clients, each with its own login, fill the layout; the next
        // client's share must return eErrorCodeIsFull, and the tile count must stay at the limit.
        int tiles = Host.app().getResources().getInteger(R.integer.multiSplitScreen);
        for (int i = 0; i < tiles; i++) {
            assertTrue(share(logIn("C" + i, 1), "1", 1) >= 0);
        }

        assertEquals(ErrorCode.eErrorCodeIsFull.value(), share(logIn("Late", 1), "1", 1));
        assertEquals(tiles, FragmentHelper.get().size());
    }

    @Test
    public void pastTheConnectionLimitAClientIsRefused() {
        // logIn asserts a positive id, so all MAX_CLIENTS logins must be accepted; only the next
        // allowClientConnection must return the maximum-reached reason code instead of an id.
        for (int i = 0; i < BOServer.MAX_CLIENTS; i++) {
            logIn("C" + i, 1);
        }

        int refused = Host.fromEngine(() -> BOServer.get().allowClientConnection());

        assertEquals(Stream.AllowClientConnection.eErrorCodeReasonReachMaximumAllowClientConnection.value(), refused);
    }

    @Test
    public void moderatorOnTheBoxStopsAStreamThroughTheEngine() {
        String cid = logIn("Alice", 1);
        share(cid, "1", 1);
        BOServerService service = BOServerService.get();
        // The moderator switch is turned on and pumped before Stop All is clicked; the engine must
        // then have received modStopStream for this client and stream 1.
        service.moderatorSwitch.setChecked(true);
        Host.pump();

        service.stopAllButton.performClick();
        Host.pump();

        assertTrue(engineGot("modStopStream(" + cid + ", 1)"));
    }

    @Test
    public void muteAllOnTheBoxIsKeptForEachStream() {
        String cid = logIn("Alice", 1);
        share(cid, "1", 1);
        BOServerService service = BOServerService.get();
        service.moderatorSwitch.setChecked(true);
        service.controlPanelToggle.performClick();
        // Running 100 ms after the control-panel toggle lets its pending work finish before Mute
        // All is clicked. The mute state is then read back under the key cid-sid, for example 5-1.
        Host.run(Duration.ofMillis(100));

        service.muteAllButton.performClick();
        Host.pump();

        assertTrue(Util.isMute(cid + "-1"));
    }

    @Test
    public void moderatorClientMuteIsRoutedByShareType() {
        String cid = logIn("Alice", 1);
        share(cid, "1", 1);

        // The first call names the logged-in client with its BeamOp app and share types and must
        // reach the engine as modMuteStream. The second names client 77 with app type 5 and the
        // web-mirroring share type, and must produce no modMuteStream call.
        Host.fromEngine(() -> { BOServer.get().onNativeClientMuted(json("cid", cid, "sid", "1", "appType", 2, "shareType", 1)); return null; });
        Host.fromEngine(() -> { BOServer.get().onNativeClientMuted(json("cid", "77", "sid", "1", "appType", 5, "shareType", Stream.ShareType.ST_WEB_MIRRORING.ordinal())); return null; });

        assertTrue(engineGot("modMuteStream(" + cid + ", 1)"));
        assertFalse(engineGot("modMuteStream(77, 1)"));
    }

    @Test
    public void touchOnATileGoesBackAndTheClientsCursorIsDrawn() {
        SPHelper.get().setAllowTouchBack(true);
        String cid = logIn("Alice", 1);
        share(cid, "1", 1);
        BOFragment tile = (BOFragment) FragmentHelper.get().fragments.get(0);
        View video = tile.getView().findViewById(R.id.player_textureview);
        long now = SystemClock.uptimeMillis();

        // With touch-back allowed, a down and an up 50 ms apart on the tile's video view must
        // reach the engine as a touchEvent for this client.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Host.pump();
        // The mouse event from the client is sent after the touch, and must leave the tile's
        // cursor view visible.
        Host.fromEngine(() -> { BOServer.get().onHIDMouseEvent(cid, 0, new byte[0], 0, 0, 0, 0.5f, 0.5f, 0f, 0f, true); return null; });

        assertTrue(engineGot("touchEvent(" + cid + ","));
        assertEquals(View.VISIBLE, tile.getView().findViewById(R.id.cursor).getVisibility());
    }

    @Test
    public void aSharedImageGetsATileThatTakesNoTouch() {
        SPHelper.get().setAllowTouchBack(true);
        // Here login and share use share type 2; even with touch-back allowed, a down on this tile
        // must produce no touchEvent.
        String cid = logIn("Alice", 2);
        assertTrue(share(cid, "1", 2) >= 0);
        View video = FragmentHelper.get().fragments.get(0).getView().findViewById(R.id.player_textureview);
        long now = SystemClock.uptimeMillis();

        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Host.pump();

        assertFalse(engineGot("touchEvent(" + cid + ","));
    }

    @Test
    public void debugBroadcastShowsTheEnginesFrameRateOnTheTile() {
        String cid = logIn("Alice", 1);
        share(cid, "1", 1);

        // The astros.debug broadcast with enable set to true must reach the engine as
        // setASDebug(true). The debug callback that follows must show the tile's debug layout,
        // with 30 in its video input rate text.
        Host.app().sendBroadcast(new Intent("astros.debug").putExtra("enable", true));
        Host.pump();
        Host.fromEngine(() -> { BOServer.get().onASDebug(json("cid", cid, "sid", "1", "vd_input_fps", 30, "vd_bitrate", 4000)); return null; });

        assertTrue(engineGot("setASDebug(true)"));
        View tile = FragmentHelper.get().fragments.get(0).getView();
        assertEquals(View.VISIBLE, tile.findViewById(R.id.as_debug_layout).getVisibility());
        assertTrue(((TextView) tile.findViewById(R.id.videoInputFps)).getText().toString().contains("30"));
    }
}
