/*
 * Checks licence keys against the device-management service the host binds. A key stored in
 * preferences is activated through MDMManager and later read back from it. An unbindable service
 * yields false and an empty code, and AirPlay with no key is refused with no activation. Each test
 * sets the box model, then launches the host itself, so per-test setup such as blocking the bind
 * comes first.
 */
package com.rp.mdm.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.quatalio.astros_server.airplay.AirplayServer;
import com.quatalio.astros_server.host.Host;
import com.quatalio.astros_server.util.EventBusUtils;
import com.quatalio.astros_server.util.LicenseKey;
import com.quatalio.astros_server.util.MessageEvent;
import com.quatalio.astros_server.util.SPHelper;
import com.quatalio.astros_server.util.SysPropUtil;
import com.quatalio.astros_server.util.T982SysApiStorage;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


/** Licence keys and their activation codes through the device-management service. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MDMManagerTest {
    /**
     * The log check below expects this slot to be written as 1.
     */
    private static final int AIRPLAY_SLOT = T982SysApiStorage.eAirplayLicenseKey.ordinal();

    @Before
    public void t982Box() {
        Host.reset();
        // Set after reset and before any launch, so the host starts as this model.
        SysPropUtil.set("ro.product.vendor.model", "t982_ar301");
    }

    @After
    public void end() {
        Host.end();
        // Cleared again so the model does not carry into other tests.
        SysPropUtil.set("ro.product.vendor.model", "");
    }

    @Test
    public void storedKeyIsActivatedAndReadBackThroughTheBoundService() {
        Host.launch();
        SPHelper.get().setAirPlayLicenseKey("KEY-123");
        String key = LicenseKey.load(Host.app(), 2);
        assertEquals("KEY-123", key);

        assertTrue(MDMManager.getInstance(null).isServiceReady());
        assertTrue(MDMManager.getInstance(null).setActivationCode(AIRPLAY_SLOT, key));
        // With the stored key cleared, both reads below must get the key from the service.
        SPHelper.get().setAirPlayLicenseKey("");
        assertEquals("KEY-123", MDMManager.getInstance(null).getActivationCode(AIRPLAY_SLOT));
        assertEquals("KEY-123", LicenseKey.load(Host.app(), 2));
        assertTrue(ShadowLog.getLogsForTag("mdm").stream().anyMatch(l -> l.msg.equals("setActivationCode(1, KEY-123)")));
    }

    @Test
    public void unboundServiceGivesNoActivationCode() {
        // Must come before launch, so the host's bind to this action fails from the start.
        shadowOf(Host.app()).declareActionUnbindable("com.rp.mdm.service");
        Host.launch();

        assertFalse(MDMManager.getInstance(null).setActivationCode(AIRPLAY_SLOT, "KEY-123"));
        // An unbound service gives an empty string, not null.
        assertEquals("", MDMManager.getInstance(null).getActivationCode(AIRPLAY_SLOT));
    }

    @Test
    public void withNoStoredKeyAirPlayIsRefusedAndNothingIsActivated() {
        AirplayMessages subscriber = new AirplayMessages();
        Host.launch();
        EventBusUtils.register(subscriber);

        assertEquals("", LicenseKey.load(Host.app(), 2));
        AirplayServer.get().start();
        // Waits up to 50 rounds of 100 ms for the first AirPlay message.
        for (int i = 0; i < 50 && subscriber.codes.isEmpty(); i++) {
            Host.run(Duration.ofMillis(100));
        }
        // Unregistered before asserting, so a failure does not leave the subscriber on the bus.
        EventBusUtils.unregister(subscriber);
        assertEquals(-1, subscriber.codes.get(0));
        assertFalse(AirplayServer.get().running);
        assertTrue(ShadowLog.getLogsForTag("mdm").stream().noneMatch(l -> l.msg.startsWith("setActivationCode")));
    }

    public static class AirplayMessages {
        /**
         * Copy-on-write, so the test can read the list while events are added without a lock.
         */
        final List<Object> codes = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onMessageEvent(MessageEvent event) {
            if ("ShowAirplayMessage".equals(event.getEvent())) {
                codes.add(event.getData());
            }
        }
    }
}
