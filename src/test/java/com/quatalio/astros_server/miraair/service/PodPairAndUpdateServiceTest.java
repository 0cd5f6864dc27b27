/*
 * Pairs and updates a pod through Pod: plugIn attaches it over USB, answer pairs a request number
 * with the number the pod replies, and requests and received record what the box sent. Before each
 * test the program is launched with the hotspot named Room-A, the name the pairing data must carry
 * as essid. The firmware tests serve a one-entry list for model AP2-11 plus the image, mount the
 * pod's storage in the cache dir, and check the copied image, the .update marker and the toasts.
 * listLost and imageLost let a test drop chosen requests.
 */
package com.quatalio.astros_server.miraair.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.quatalio.astros_server.host.Host;
import com.quatalio.astros_server.util.SysPropUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;
import java.util.stream.Collectors;

import natives.Pod;

/** A pod plugged in over USB is paired; mounted as storage, it gets the newer firmware. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PodPairAndUpdateServiceTest {
    private static final byte[] FIRMWARE = "pod firmware 2.0".getBytes(StandardCharsets.UTF_8);
    private HttpServer firmwareServer;
    /** Which requests for the list and for the image (counted from 1) the network loses. */
    private IntPredicate listLost = n -> false;
    /**
     * The defaults answer every request.
     */
    private IntPredicate imageLost = n -> false;

    @Before
    public void start() {
        Host.reset();
        Pod.reset();
        Host.launch();
        WifiConfiguration hotspot = new WifiConfiguration();
        // Room-A is the hotspot name that the pairing data's essid is checked against.
        hotspot.SSID = "Room-A";
        ((WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE)).setWifiApConfiguration(hotspot);
    }

    @After
    public void stop() {
        Host.end();
        if (firmwareServer != null) {
            firmwareServer.stop(0);
        }
    }

    @Test
    public void newPodGetsThePairingDataAndThePairedToast() throws Exception {
        // With 1001 answered by 1002 and 1101 by 1102 the pairing should finish; the refusal test
        // answers 1101 with 1103, and the still-pairing test leaves 1101 unanswered.
        Pod.answer(1001, 1002);
        Pod.answer(1101, 1102);
        Pod.plugIn("AP2-11", "SN1", false);

        await(() -> toasts().contains("Pod paired"));
        assertEquals(List.of(1001, 1101), Pod.requests());
        // The second message sent is the pairing data; its JSON starts after a three-character
        // head here, and after a single '#' in the old form below.
        JSONObject data = new JSONObject(new String(Pod.received().get(1), StandardCharsets.UTF_8).substring(3));
        assertEquals("Room-A", data.getString("essid"));
        assertFalse(data.getString("target_addr").isEmpty());
    }

    @Test
    public void podThatNeverAcksGetsThePairingDataInTheOldForm() throws Exception {
        try (RealTimeClock clock = new RealTimeClock()) {
            // No answers are set, so the pod stays silent and the box is expected to fall back to
            // the old form.
            Pod.plugIn("AP4-12", "SN2", false);
            await(() -> toasts().contains("Pod paired"));
        }
        byte[] pairing = Pod.received().get(1);
        assertEquals('#', pairing[0]);
        assertEquals("Room-A", new JSONObject(new String(pairing, StandardCharsets.UTF_8).substring(1)).getString("essid"));
    }

    @Test
    public void podThatRefusesThePairingShowsPairingFailed() {
        Pod.answer(1001, 1002);
        Pod.answer(1101, 1103);
        Pod.plugIn("AP2-12", "SN3", false);

        await(() -> toasts().contains("Pod pairing failed"));
    }

    @Test
    public void thePairingToastShowsWhileThePodIsStillPairing() {
        Pod.answer(1001, 1002);
        Pod.plugIn("AP2-11", "SN6", false);

        await(() -> toasts().contains("Pairing the pod"));
        // The failure toast must not have shown yet when the pairing toast appears; it is awaited
        // next, since 1101 gets no answer.
        assertFalse(toasts().contains("Pod pairing failed"));
        await(() -> toasts().contains("Pod pairing failed"));
    }

    @Test
    public void mountedPodGetsTheNewerFirmwareAndReportsTheUpdate() throws Exception {
        serveFirmware(md5(FIRMWARE));
        Pod.answer(1201, 1204);
        Pod.plugIn("AP2-11", "SN4", true);
        // Pumped so that the plug-in is handled before the storage is mounted.
        Host.pump();
        File storage = Pod.mount("AP2-11", Host.app().getCacheDir());

        PodPairAndUpdateService service = Host.service(PodPairAndUpdateService.class);
        // Waits both for the 1201 request and for the service to have closed the pod's serial port
        // again.
        await(() -> Pod.requests().contains(1201) && !service.mPodSerialPort.isOpen());
        assertArrayEquals(FIRMWARE, Files.readAllBytes(new File(storage, "update_ota.img").toPath()));
        assertTrue(new File(storage, ".update").exists());
        assertTrue(toasts().contains("Updating the pod"));

        try (RealTimeClock clock = new RealTimeClock()) {
            // The pod reports its result once the box, seeing it mounted again, waits for it.
            Thread pod = new Thread(() -> {
                while (ShadowLog.getLogsForTag("PodPairAndUpdateService").stream()
                        .noneMatch(l -> l.msg.startsWith("Waiting for update response"))) {
                    Thread.yield();
                }
                Pod.send(1202);
            });
            // A daemon thread, so one still spinning on Thread.yield cannot keep the JVM alive
            // after the test.
            pod.setDaemon(true);
            pod.start();
            Pod.mount("AP2-11", Host.app().getCacheDir());
            await(() -> toasts().contains("Pod updated"));
        }
    }

    @Test
    public void firmwareWithAWrongMd5IsNotCopiedAndShowsUpdateFailed() throws Exception {
        // A well-formed 32-digit checksum that does not match FIRMWARE's MD5, so only the
        // comparison can reject the image.
        serveFirmware("0123456789abcdef0123456789abcdef");
        Pod.plugIn("AP2-11", "SN5", true);
        Host.pump();
        File storage = Pod.mount("AP2-11", Host.app().getCacheDir());

        await(() -> toasts().contains("Pod update failed"));
        assertTrue(Pod.requests().contains(1221));
        assertFalse(new File(storage, "update_ota.img").exists());
    }

    @Test
    public void aDownloadCutOffByTheNetworkIsTriedAgainOnTheNextMount() throws Exception {
        // The first download never ends, and the list asked for meanwhile gets no answer.
        imageLost = n -> n == 1;
        // The first image request hangs and the second list request gets a 503; the second mount
        // must then fetch the image again.
        listLost = n -> n == 2;
        serveFirmware(md5(FIRMWARE));
        Pod.plugIn("AP2-11", "SN7", true);
        Host.pump();
        File storage = Pod.mount("AP2-11", Host.app().getCacheDir());
        await(() -> Pod.requests().contains(1211));

        Pod.mount("AP2-11", Host.app().getCacheDir());
        await(() -> new File(storage, "update_ota.img").exists());
    }

    @Test
    public void aPodThatTheListLacksShowsUpdateFailed() throws Exception {
        serveFirmware(md5(FIRMWARE));
        // AP4-11 is not in the served list, which names only AP2-11.
        Pod.plugIn("AP4-11", "SN8", true);
        Host.pump();
        Pod.mount("AP4-11", Host.app().getCacheDir());

        await(() -> toasts().contains("Pod update failed"));
        assertTrue(Pod.requests().contains(1211));
    }

    @Test
    public void aMountedStickThatIsNoPodLeavesThePodsPortClosed() {
        Pod.plugIn("AP2-11", "SN9", true);
        Host.pump();
        // Mounted under a name other than the plugged-in AP2-11; the wait passes once the port
        // exists and is closed.
        Pod.mount("USB-STICK", Host.app().getCacheDir());

        PodPairAndUpdateService service = Host.service(PodPairAndUpdateService.class);
        await(() -> service.mPodSerialPort != null && !service.mPodSerialPort.isOpen());
    }

    private void serveFirmware(String checksum) throws Exception {
        firmwareServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + firmwareServer.getAddress().getPort();
        byte[] list = ("[{\"model\":\"AP2-11\",\"version\":\"2.0\",\"url\":\"" + base + "/fw.img\",\"checksum\":\""
                + checksum + "\"}]").getBytes(StandardCharsets.UTF_8);
        // AtomicInteger because the handlers run on the server's own threads.
        AtomicInteger lists = new AtomicInteger();
        AtomicInteger images = new AtomicInteger();
        firmwareServer.createContext("/pod_fw.json", e -> {
            if (listLost.test(lists.incrementAndGet())) {
                // A length of -1 sends the 503 with no body.
                e.sendResponseHeaders(503, -1);
                e.close();
                return;
            }
            e.sendResponseHeaders(200, list.length); e.getResponseBody().write(list); e.close(); });
        firmwareServer.createContext("/fw.img", e -> {
            if (imageLost.test(images.incrementAndGet())) {
                return; // no answer, and the connection stays open
            }
            e.sendResponseHeaders(200, FIRMWARE.length); e.getResponseBody().write(FIRMWARE); e.close(); });
        firmwareServer.start();
        // Points the box's firmware list at this server.
        SysPropUtil.set("persist.pod.ota_url", base + "/pod_fw.json");
    }

    /** The toasts shown so far (each stays on screen for a while only). */
    private static List<String> toasts() {
        // Every MsgAdapter "addData id:" line yields the id after the prefix, so a toast still
        // counts after it has left the screen.
        return ShadowLog.getLogsForTag("MsgAdapter").stream().filter(l -> l.msg.startsWith("addData id:"))
                .map(l -> l.msg.substring("addData id:".length())).collect(Collectors.toList());
    }

    private static void await(BooleanSupplier condition) {
        // Up to 150 steps of 200 ms, about 30 s of run time, then one final assert.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Host.run(Duration.ofMillis(200));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String md5(byte[] data) throws Exception {
        // Lowercase hex MD5, the same form the list's checksum field carries.
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
    }
}
