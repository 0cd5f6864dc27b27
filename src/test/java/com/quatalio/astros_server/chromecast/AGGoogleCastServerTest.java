/*
 * Drives the app's Google Cast path end to end on Robolectric. Each test resets the program
 * through Host and launches it, then brings up the Cast module as a passed licence check would. It
 * then calls CastBridge callbacks from a separate engine thread through Host.fromEngine. The
 * outcome is checked against the fragment tiles, the server's client count and the native side's
 * log lines. Native-side checks are substring matches on ShadowLog entries tagged libairreceiver
 * or libWPS, and anything asynchronous is awaited with until.
 */
package com.quatalio.astros_server.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.HandlerThread;

import com.quatalio.astros_server.FragmentHelper;
import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.Stream;
import com.quatalio.astros_server.beamOp.event.BaseEvent;
import com.quatalio.astros_server.fragment.APFragment;
import com.quatalio.astros_server.fragment.BaseFragment;
import com.quatalio.astros_server.host.Host;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.miraair.service.BOServerService;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.SPHelper;
import com.quatalio.cast.AGCastServer;
import com.quatalio.receiver.api.AirReceiverAPI_Impl;
import com.velderex.receiver.cast.CastBridge;
import com.velderex.receiver.mdns.MdnsRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Google Cast: the program is started as a user does, then the receiver's callbacks are
 * called as its native side would, from its own thread, under the names velderex CastBridge gives
 * them. The licence stand-ins refuse every key, so the tries begin behind the check with the module
 * start that follows a passed one.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AGGoogleCastServerTest {

    @Before
    public void startProgram() {
        // The order matters: reset clears the singletons left by the previous test and prepares
        // logging, network and device-management binding, and only then does launch start
        // MainActivity on that clean state.
        Host.reset();
        // The registrar count is a static field that survives from test to test, so it is zeroed
        // to keep an earlier test's registrations from carrying over.
        MdnsRegistrar.refCount = 0;
        Host.launch();
    }

    @After
    public void endProgram() {
        // The receiver thread is read before end(), because end() nulls
        // AirReceiverAPI_Impl.instance through endProcess; reading it afterwards would give null
        // and leave the thread running.
        HandlerThread receiver = ReflectionHelpers.getStaticField(AirReceiverAPI_Impl.class, "instance");
        Host.end();
        if (receiver != null) {
            // quitSafely lets messages already due on the thread run before it stops.
            receiver.quitSafely();
        }
    }

    @Test
    public void castSessionIsAdvertisedShownMutedAndClosed() {
        moduleStarted();
        String name = SPHelper.get().deviceName();
        // Together these three log checks show that the Cast service started and was advertised
        // under the device name on port 8009.
        assertTrue(receiverGot("startCastService("));
        assertTrue(receiverGot("mdnsRegister(_googlecast._tcp, _googlecast._tcp,_"));
        assertTrue(receiverGot(", " + name + ", 8009, ["));

        // acceptMirrorSession answers whether the session is admitted; session 77 is then mapped
        // to the app's own client id.
        assertTrue(Host.fromEngine(() -> CastBridge.acceptMirrorSession(77L, "Pixel", "127.0.0.1")));
        // Tiles and control-panel events are keyed by this client id, not by the session id 77.
        int cid = AGCastServer.get().getClientId(77L);
        Host.fromEngine(() -> { CastBridge.launchMirrorApp(77L, "674A0243", "Pixel"); return null; });
        // The tile and the receiver's surface call both follow the launch asynchronously, so the
        // wait is on both.
        until(() -> tile(cid) != null && receiverGot("setMirrorSurface(77, "));
        assertNotNull(tile(cid));
        assertTrue(receiverGot("setMirrorSurface(77, "));
        assertEquals(1, AGGoogleCastServer.get().googleCastClientSize());

        // Muting and then unmuting must log session volume 0.0 and then 1.0 for session 77.
        controlPanel("ModMuteStreamEvent", cid);
        controlPanel("ModUnmuteStreamEvent", cid);
        assertTrue(receiverGot("setSessionVolume(77, 0.0)"));
        assertTrue(receiverGot("setSessionVolume(77, 1.0)"));

        // Stopping the app must remove the tile and bring the Cast client count back to zero.
        Host.fromEngine(() -> { CastBridge.stopMirrorApp(77L); return null; });
        until(() -> tile(cid) == null);
        assertNull(tile(cid));
        assertEquals(0, AGGoogleCastServer.get().googleCastClientSize());
    }

    @Test
    public void aSessionIsRefusedOnceTheLayoutIsFull() {
        moduleStarted();
        // The number of tiles the layout holds comes from the multiSplitScreen integer resource.
        int tiles = Host.app().getResources().getInteger(R.integer.multiSplitScreen);
        for (long sid = 1; sid <= tiles; sid++) {
            // The loop variable is copied into an effectively final local so the lambdas can
            // capture it.
            long s = sid;
            assertTrue(Host.fromEngine(() -> CastBridge.acceptMirrorSession(s, "Pixel" + s, "127.0.0.1")));
            Host.fromEngine(() -> { CastBridge.launchMirrorApp(s, "674A0243", "Pixel" + s); return null; });
            // Each tile must appear before the next session starts, so the fragment count climbs
            // exactly 1, 2, … up to tiles.
            until(() -> FragmentHelper.get().size() == s);
        }

        // With every tile in use, one more session is refused and the fragment count stays at
        // tiles.
        assertFalse(Host.fromEngine(() -> CastBridge.acceptMirrorSession(99L, "Late", "127.0.0.1")));
        assertEquals(tiles, FragmentHelper.get().size());
    }

    @Test
    public void renameStopsTheServiceAndTheNextStartAdvertisesTheNewName() {
        moduleStarted();
        Host.launch();
        SPHelper.get().setDeviceName("Room 9");
        // After the name change, this event must lead to the Cast service being unregistered from
        // mDNS and shut down.
        EventBusUtils.post("UpdateInfoEvent");
        Host.pump();
        until(() -> receiverGot("mdnsUnregister(_googlecast._tcp)"));
        assertTrue(receiverGot("shutdownCast()"));

        // Starting again must return 0 and advertise the new name "Room 9".
        assertEquals(0, AGCastServer.get().start());
        until(() -> receiverGot(", Room 9, 8009, ["));
        assertTrue(receiverGot(", Room 9, 8009, ["));
    }

    @Test
    public void onATrialBoxCastIsBlockedAndItsKeyCleared() {
        // A key is stored first so the test can see start clear it.
        SPHelper.get().setGoogleCastLicenseKey("stored-key");

        // moduleStarted is not called here, so start runs the licence path itself; the key must be
        // cleared without any decrypt call being logged and without the receiver being started.
        AGGoogleCastServer.get().start();

        assertEquals("", SPHelper.get().googleCastLicenseKey());
        assertFalse(engineGot("libWPS", "decrypt("));
        assertFalse(receiverGot("startCastService("));
    }

    @Test
    public void onAFullVersionTheStandInRefusesTheKeyAndTheReceiverIsNotStarted() {
        // With this model property, start reaches setLicenseKey on libWPS, the key is refused and
        // cleared, and the module stays unavailable.
        ShadowSystemProperties.override("ro.product.model.name", "BOX-PROA8-1");
        SPHelper.get().setGoogleCastLicenseKey("stored-key");

        AGGoogleCastServer.get().start();
        // The key is cleared asynchronously, hence the wait before the assertions.
        until(() -> SPHelper.get().googleCastLicenseKey().isEmpty());

        assertEquals("", SPHelper.get().googleCastLicenseKey());
        assertTrue(engineGot("libWPS", "setLicenseKey("));
        assertFalse(AGGoogleCastServer.get().isAvailable());
        assertFalse(receiverGot("startCastService("));
    }

    /** What prepareGoogleCastModule and start do once the licence check has passed. */
    private static void moduleStarted() {
        // The server name comes from the settings, AGCastServer is initialised with the server
        // service and given that name, start must return 0, and only then is available set; the
        // method then waits for the receiver's mdnsRegister.
        AGGoogleCastServer server = AGGoogleCastServer.get();
        server.serverName = SPHelper.get().deviceName();
        AGCastServer.get().init(BOServerService.get());
        AGCastServer.get().setServerName(server.serverName);
        assertEquals(0, AGCastServer.get().start());
        server.available = true;
        until(() -> receiverGot("mdnsRegister("));
    }

    /** What a row of the moderator's control panel posts for a Cast mirror stream. */
    private static void controlPanel(String event, int cid) {
        // The content id carries the client id as a string, and the app and share types are sent
        // as enum ordinals, as a Cast mirror row sends them.
        BaseEvent e = new BaseEvent(new ContentId(String.valueOf(cid), "1"));
        e.setAppType(Stream.AppType.AT_GOOGLE_CLIENT.ordinal());
        e.setShareType(Stream.ShareType.ST_GOOGLECAST_MIRRORING.ordinal());
        EventBusUtils.post(event, e);
        // Pumping runs the main-looper subscribers before the caller asserts.
        Host.pump();
    }

    private static void until(BooleanSupplier done) {
        // This runs at most 300 rounds of 20 ms, about six seconds. On timeout it returns
        // silently, so the caller's next assertion reports the failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Host.run(Duration.ofMillis(20));
        }
    }

    private static APFragment tile(int cid) {
        // Returns the APFragment whose cid string equals the client id, or null when there is
        // none.
        for (BaseFragment f : FragmentHelper.get().fragments) {
            if (f instanceof APFragment && f.cid().equals(String.valueOf(cid))) {
                return (APFragment) f;
            }
        }
        return null;
    }

    private static boolean receiverGot(String call) {
        return engineGot("libairreceiver", call);
    }

    private static boolean engineGot(String library, String call) {
        // True when any line logged under the tag contains the call text.
        return ShadowLog.getLogsForTag(library).stream().anyMatch(l -> l.msg.contains(call));
    }
}
