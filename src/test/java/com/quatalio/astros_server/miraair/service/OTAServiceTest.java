package com.quatalio.astros_server.miraair.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.quatalio.astros_server.host.Host;
import com.quatalio.astros_server.miraair.BOActivity;
import com.quatalio.astros_server.miraair.R;
import com.quatalio.astros_server.util.SysPropUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.function.BooleanSupplier;

/** BOActivity's update check asks the update server through OTAService. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OTAServiceTest {
    /**
     * The bytes served as the package: the downloaded file is compared with them, and the served
     * checksum is their MD5.
     */
    private static final byte[] APK = "miraair 1.3.0.66".getBytes(StandardCharsets.UTF_8);
    private HttpServer updateServer;
    private BOActivity home;

    @Before
    public void openSoftwareUpdatePanel() {
        Host.reset();
        Host.launch();
        Host.launch();
        home = (BOActivity) Host.resumedActivity();
        home.findViewById(R.id.open_settings_panel).performClick();
        home.findViewById(R.id.software_update_layout).performClick();
    }

    @After
    public void stop() {
        // The program is ended before the server stops; the server is null when a test never
        // called serve.
        Host.end();
        if (updateServer != null) {
            updateServer.stop(0);
        }
    }

    @Test
    public void newerVersionIsOfferedAndConfirmingHandsThePackageToTheInstaller() throws Exception {
        serve("1.3.0.66");
        check();
        assertEquals(View.GONE, home.findViewById(R.id.software_update_to_date).getVisibility());

        View dialog = dialog();
        assertNotNull(dialog);
        assertEquals("1.3.0.66", ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // The download target in the app's external files dir; the install log line must name this
        // exact path.
        File apk = new File(Host.app().getExternalFilesDir(null), "update.apk");
        await(() -> ShadowLog.getLogsForTag("OTAService").stream()
                .anyMatch(l -> l.msg.startsWith("silentInstallApk(" + apk.getPath() + ")")));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void sameVersionSaysTheSoftwareIsUpToDate() throws Exception {
        serve("1.3.0.65");
        check();
        assertEquals(View.VISIBLE, home.findViewById(R.id.software_update_to_date).getVisibility());
        assertNull(dialog());
    }

    @Test
    public void unreachableServerEndsTheCheckWithoutAnAnswer() {
        // No server is started here; the check must still end with the spinner gone, no up-to-date
        // line and no dialog.
        SysPropUtil.set("persist.ota.url", "http://127.0.0.1:9/ota.json");
        check();
        assertEquals(View.GONE, home.findViewById(R.id.software_update_to_date).getVisibility());
        assertNull(dialog());
    }

    private void check() {
        home.findViewById(R.id.software_update_check).performClick();
        // Checked before any run time, so the spinner must appear as part of the click itself.
        assertEquals(View.VISIBLE, home.findViewById(R.id.software_update_check_loading).getVisibility());
        await(() -> home.findViewById(R.id.software_update_check_loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.software_update_check).getVisibility());
    }

    private void serve(String version) throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back to build base.
        updateServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + updateServer.getAddress().getPort();
        // The checksum is the lowercase hex of APK's MD5, as HexFormat.of() writes it.
        byte[] answer = ("{\"version\":\"" + version + "\",\"url\":\"" + base + "/app.apk\",\"checksum\":\""
                + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(APK)) + "\"}").getBytes(StandardCharsets.UTF_8);
        updateServer.createContext("/ota.json", e -> { e.sendResponseHeaders(200, answer.length); e.getResponseBody().write(answer); e.close(); });
        updateServer.createContext("/app.apk", e -> { e.sendResponseHeaders(200, APK.length); e.getResponseBody().write(APK); e.close(); });
        updateServer.start();
        SysPropUtil.set("persist.ota.url", base + "/ota.json");
    }

    private static View dialog() {
        // The window roots come from WindowManagerGlobal's private mViews by reflection and are
        // copied before the loop, so the live list is not iterated.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : new ArrayList<>(roots)) {
            if (root.findViewById(R.id.dialog_confirm) != null) {
                return root;
            }
        }
        return null;
    }

    private static void await(BooleanSupplier condition) {
        // Up to 100 steps of 100 ms, about 10 s of run time; the final assert fails if the
        // condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Host.run(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
