package com.quatalio.astros_server.miraair.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.quatalio.astros_server.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

/** The overlay's toast list shows plain toasts, receiver info and timed alive messages. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OverlayWindowServiceTest {
    @Before
    public void setUp() {
        Host.reset();
    }

    @After
    public void tearDown() {
        Host.end();
    }

    private static void ask(String action, String data) {
        Host.startService(new Intent(Host.app(), OverlayWindowService.class).setAction(action).putExtra("data", data));
        Host.pump();
    }

    @Test
    public void toastsShowAndRemoveAllClearsThem() {
        ask("Toast", "{\"msg\":\"Hi\"}");
        ask("ToastReceiverInfo", "{\"code\":\"1234\",\"name\":\"Room 1\",\"ip\":\"127.0.0.1\",\"visibility\":true}");

        assertTrue(OverlayWindowService.msgRecyclerView.msgs().contains("Hi"));
        assertTrue(OverlayWindowService.msgRecyclerView.msgs().contains("ReceiverInfo"));
        assertEquals(View.VISIBLE, OverlayWindowService.overlayView.getVisibility());

        ask("RemoveAllMsg", null);

        assertEquals(0, OverlayWindowService.msgRecyclerView.msgs().size());
    }

    @Test
    public void anAliveMessageGoesWhenItsTimeIsUp() {
        ask("AliveMsg", "{\"id\":\"7\",\"message\":\"Lunch\",\"aliveTime\":1000}");
        assertTrue(OverlayWindowService.msgRecyclerView.msgs().contains("Alive7"));

        Host.run(Duration.ofMillis(1500));

        assertFalse(OverlayWindowService.msgRecyclerView.msgs().contains("Alive7"));
    }
}
