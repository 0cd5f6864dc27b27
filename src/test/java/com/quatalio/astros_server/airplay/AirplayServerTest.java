/*
 * Drives the AirPlay receiver end to end under Robolectric with a paused looper. Each test starts
 * the program through Host and puts the AirPlay module into its started state by hand. It then
 * invokes AGAirServer's private callbacks by reflection on a separate thread, while the test
 * thread keeps running the program in small time steps. Results are read back three ways: from the
 * tiles FragmentHelper holds, from AirplayServer's client count, and from the engine calls logged
 * under the libAirServer tag. until() polls a condition for at most 300 steps of 20 ms and then
 * simply returns, so the assertion after it is what reports a condition that was never met.
 */
package com.quatalio.astros_server.airplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatalio.airserver.AGAirServer;
import com.quatalio.astros_server.FragmentHelper;
import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.Stream;
import com.quatalio.astros_server.beamOp.event.BaseEvent;
import com.quatalio.astros_server.fragment.APFragment;
import com.quatalio.astros_server.fragment.BaseFragment;
import com.quatalio.astros_server.fragment.ImageFragment;
import com.quatalio.astros_server.host.Host;
import com.quatalio.astros_server.miraair.BOActivity;
import com.quatalio.astros_server.miraair.SPActivity;
import com.quatalio.astros_server.miraair.service.BOServerService;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.SPHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * AirPlay: the program is started as a user does, then the AirPlay engine's callbacks
 * are called as the native side would, from its own thread. The licence stand-in refuses every
 * key, so the tries begin behind the check with the module start that follows a passed one.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AirplayServerTest {

    @Before
    public void startProgram() {
        Host.reset();
        // Robolectric keeps the app's classes, and their singletons, from the test before.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Every singleton the tests reach is cleared so that its get() builds a new one during
        // this launch; one left set would carry clients, tiles or the running flag into the next
        // test.
        BOServerService.instance = null;
        BOServer.instance = null;
        BOActivity.mInstance = null;
        SPActivity.instance = null;
        FragmentHelper.instance = null;
        AirplayServer.instance = null;
        AGAirServer.instance = null;
        // Launch comes after all the clearing, so the program starts against the emptied state.
        Host.launch();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, whether it passed or failed, so the next @Before
        // starts from a program that has ended.
        Host.end();
    }

    @Test
    public void mirrorStreamShowsTileThatMuteKickAndStopReach() throws Exception {
        // moduleStarted must come first: the licence check refuses every key, so without it the
        // engine is never started and the callbacks below would have nothing to reach.
        moduleStarted();
        Host.launch();
        SPHelper.get().setDeviceName("Room 7");
        // The name is carried to the engine only by posting UpdateInfoEvent and pumping; the
        // assertion looks for the logged setServerName call, not for the stored setting.
        EventBusUtils.post("UpdateInfoEvent");
        Host.pump();
        assertTrue(engineCalls().contains("setServerName(Room 7)"));

        // With no JSON argument, engine() looks up the no-argument allowClientConnection and
        // returns its int. A positive value is the accepted client's id, and that id then keys
        // every JSON callback and the tile lookup.
        int cid = (int) engine("allowClientConnection");
        assertTrue(cid > 0);
        engine("onClientLoggedIn", "{\"cid\":" + cid + ",\"name\":\"iPhone\"}");
        engine("onStreamOpened", "{\"cid\":" + cid + ",\"name\":\"iPhone\"}");
        engine("onStreamStarted", "{\"cid\":" + cid + "}");
        // The tile is added on the main thread after the callback returns, so the test waits for
        // it rather than asserting at once.
        until(() -> tile(APFragment.class, cid) != null);
        APFragment tile = tile(APFragment.class, cid);
        assertNotNull(tile);
        assertEquals(1, AirplayServer.get().airplayClientSize());

        // Mute and unmute are posted the way the control panel posts them, with the AirPlay client
        // id as cid and stream "1"; the log must then hold both calls for this id.
        controlPanel("ModMuteStreamEvent", cid);
        controlPanel("ModUnmuteStreamEvent", cid);
        assertTrue(engineCalls().contains("mute(" + cid + ")"));
        assertTrue(engineCalls().contains("unmute(" + cid + ")"));

        // The kick-out may reach the engine after controlPanel's pump, so the test waits for the
        // logged call. The stop and logout callbacks that follow must remove the tile and bring
        // the client count back to 0.
        controlPanel("ModKickoutClientEvent", cid);
        until(() -> engineCalls().contains("kickoutClient(" + cid + ")"));
        engine("onStreamStopped", "{\"cid\":" + cid + "}");
        engine("onClientLoggedOut", "{\"cid\":" + cid + "}");
        until(() -> tile(APFragment.class, cid) == null);
        assertNull(tile(APFragment.class, cid));
        assertEquals(0, AirplayServer.get().airplayClientSize());
    }

    @Test
    public void licenceStandInRefusesKeyAndEngineIsNotStarted() {
        // Called directly, prepareAirplayModule runs the licence check. A non-zero return is the
        // refusal, after which the log must hold no start( call and the server must not report
        // itself available.
        int ret = AirplayServer.get().prepareAirplayModule("Room", "stored-key");
        assertNotEquals(0, ret);
        assertFalse(engineCalls().contains("start("));
        assertFalse(AirplayServer.get().isAvailable());
    }

    @Test
    public void connectionIsRefusedWhileAnAirplayAudioTileIsShown() throws Exception {
        moduleStarted();
        // An AirPlay audio stream, as the BeamOp engine reports one, from its own thread.
        new Thread(() -> {
            int shareType = Stream.ShareType.ST_AIRPLAY_AUDIO.ordinal();
            int appType = Stream.AppType.AT_APPLE_CLIENT.ordinal();
            // The BeamOp callbacks come in a stream's order: login, creation, delegation to the
            // auto layout position as an output stream, then start. ordinal() and value() turn the
            // enums into the ints these callbacks take.
            BOServer.get().onClientLoggedIn("40", "iPad", appType, shareType);
            BOServer.get().onStreamCreated("40", "1", "iPad", appType, shareType);
            BOServer.get().startStreamDelegate(Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value(), Stream.StreamType.ST_OUTPUT.ordinal());
            BOServer.get().onStreamStarted("40", "1", "iPad", appType, shareType);
        }).start();
        until(() -> tile(ImageFragment.class, 40) != null);
        assertNotNull(tile(ImageFragment.class, 40));

        // While the AirPlay audio tile for client 40 is shown, a new AirPlay connection must get 0
        // instead of a client id.
        assertEquals(0, (int) engine("allowClientConnection"));
    }

    @Test
    public void tileTakesTheVideoSizeOfItsOwnClientOnly() throws Exception {
        moduleStarted();
        int cid = (int) engine("allowClientConnection");
        engine("onClientLoggedIn", "{\"cid\":" + cid + ",\"name\":\"iPhone\"}");
        engine("onStreamStarted", "{\"cid\":" + cid + "}");
        until(() -> tile(APFragment.class, cid) != null);

        // A format change addressed to the neighbouring id cid + 1 must leave this tile's width at
        // 0, so a tile only takes sizes sent for its own client. The one-element arrays carry the
        // width and height out of getVideoResolution.
        engine("onStreamVideoFormatChanged", "{\"cid\":" + (cid + 1) + ",\"width\":640,\"height\":480}");
        int[] w = new int[1];
        int[] h = new int[1];
        tile(APFragment.class, cid).getVideoResolution(w, h);
        assertEquals(0, w[0]);
        engine("onStreamVideoFormatChanged", "{\"cid\":" + cid + ",\"width\":1280,\"height\":720}");
        tile(APFragment.class, cid).getVideoResolution(w, h);
        assertEquals(1280, w[0]);
        assertEquals(720, h[0]);
    }

    /** What a row of the moderator's control panel posts for an AirPlay mirror stream. */
    private static void controlPanel(String event, int cid) {
        // The ContentId pairs the client id with stream "1", and the app and share types mark the
        // event as an AirPlay mirror from an Apple client.
        BaseEvent e = new BaseEvent(new ContentId(String.valueOf(cid), "1"));
        e.setAppType(Stream.AppType.AT_APPLE_CLIENT.ordinal());
        e.setShareType(Stream.ShareType.ST_AIRPLAY_MIRRORING.ordinal());
        EventBusUtils.post(event, e);
        // Pumping after the post lets the main-thread handlers run before the caller reads the
        // engine log.
        Host.pump();
    }

    /** What AirplayServer.start does once the licence check has passed. */
    private static void moduleStarted() {
        AirplayServer server = AirplayServer.get();
        // The stored device name becomes the server name and is passed to the engine, start(7100)
        // must return 0, and running is set last, so the server counts as started only once the
        // engine has been.
        server.serverName = SPHelper.get().deviceName();
        AGAirServer.get().setServerName(server.serverName);
        assertEquals(0, AGAirServer.get().start(7100));
        server.running = true;
    }

    /** One of AGAirServer's callbacks, called from the engine's own thread while the main looper runs. */
    private static Object engine(String callback, Object... json) throws Exception {
        // Callbacks that take JSON are looked up with a single String parameter and the rest with
        // none; setAccessible lets a private callback be invoked. The varargs array is handed
        // whole to invoke and becomes the argument list: empty for no JSON, one string otherwise.
        Method m = json.length == 0 ? AGAirServer.class.getDeclaredMethod(callback)
                : AGAirServer.class.getDeclaredMethod(callback, String.class);
        m.setAccessible(true);
        FutureTask<Object> call = new FutureTask<>(() -> m.invoke(AGAirServer.get(), json));
        // The call runs on its own thread, named AirServer, while the test thread keeps running
        // the program in 20 ms steps. A callback that waits on the main thread, as
        // allowClientConnection waits for a handler to answer, can therefore finish instead of
        // blocking forever.
        new Thread(call, "AirServer").start();
        while (!call.isDone()) {
            Host.run(Duration.ofMillis(20));
        }
        // A last pump runs whatever the callback posted, and get() rethrows, wrapped, any
        // exception the callback threw.
        Host.pump();
        return call.get();
    }

    private static void until(BooleanSupplier done) {
        // Stops after 300 steps, about six seconds of program time, without failing.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Host.run(Duration.ofMillis(20));
        }
    }

    private static <T extends BaseFragment> T tile(Class<T> type, int cid) {
        // Returns the first tile of the given class whose cid equals the client id as text, or
        // null when none matches; a tile of another class with the same cid is skipped.
        for (BaseFragment f : FragmentHelper.get().fragments) {
            if (type.isInstance(f) && f.cid().equals(String.valueOf(cid))) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static String engineCalls() {
        StringBuilder calls = new StringBuilder();
        // Joins the messages logged under libAirServer, one per line, so contains() on the result
        // finds a call such as mute(5) anywhere in the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("libAirServer")) {
            calls.append(item.msg).append('\n');
        }
        return calls.toString();
    }
}
