/*
 * Launches the program as the launcher would and checks where each launch ends. A first launch,
 * with capture allowed or refused, finishes the launching activity and leaves the services
 * running. A second launch opens BOActivity showing the name and login code that were stored
 * between the two launches. Each test begins with Host.reset and ends with Host.end.
 */
package com.quatalio.astros_server.miraair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.host.Host;
import com.quatalio.astros_server.miraair.service.BOServerService;
import com.quatalio.astros_server.miraair.service.PodPairAndUpdateService;
import com.quatalio.astros_server.miraair.service.WebService;
import com.quatalio.astros_server.util.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The start and the home screen it leads to. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {
    @Before
    public void setUp() {
        Host.reset();
    }

    @After
    public void tearDown() {
        Host.end();
    }

    @Test
    public void launchWithBothPromptsAllowedStartsTheServicesWithTheCaptureData() {
        Activity main = Host.launch();

        // The launching activity is expected to finish itself rather than stay on screen.
        assertTrue(main.isFinishing());
        BOServerService service = Host.service(BOServerService.class);
        assertNotNull(service);
        // The capture result is read from the service's screenCaptureData bundle under
        // KEY_SCREEN_CAPTURE_INTENT.
        assertNotNull(service.screenCaptureData.getParcelable("KEY_SCREEN_CAPTURE_INTENT"));
        assertNotNull(Host.service(WebService.class));
        assertNotNull(Host.service(PodPairAndUpdateService.class));
    }

    @Test
    public void refusedCaptureStillStartsTheReceiverWithoutCaptureData() {
        // Set before the launch so that the capture prompt answers with a refusal; the receiver
        // service must still start, with null capture data.
        Host.allowCapture = false;
        Host.launch();

        assertNotNull(Host.service(BOServerService.class));
        assertNull(Host.service(BOServerService.class).screenCaptureData);
    }

    @Test
    public void secondLaunchOpensTheHomeScreenWithNameAndLoginCode() {
        Host.launch();
        // Stored between the launches so that the values on the home screen can only come from
        // SPHelper.
        SPHelper.get().setDeviceName("Room 7");
        SPHelper.get().setLoginCodeType(BOServer.LoginCodeType.FIXED.ordinal());
        SPHelper.get().setLoginCode("4321");

        Activity main = Host.launch();

        assertTrue(main.isFinishing());
        Activity home = Host.resumedActivity();
        assertTrue(home instanceof BOActivity);
        assertEquals("Room 7", ((TextView) home.findViewById(R.id.device_name)).getText().toString());
        assertEquals("4321", ((TextView) home.findViewById(R.id.login_code)).getText().toString());
    }
}
