/*
 * Starts OverlayWindowService with an action and a JSON data extra, then checks the ids in its
 * message list. A plain toast's id is its text, receiver info has the single id ReceiverInfo, and
 * an alive message's id is Alive plus its id field. RemoveAllMsg empties the list, and an alive
 * message leaves once its aliveTime has run out.
 */
package com.quatalio.astros_server.miraair.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.quatalio.astros_server.host.Host;
import com.quatalio.astros_server.miraair.service.toast.MsgAdapter;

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
        // Each request is a new start intent; data may be null, as it is for RemoveAllMsg.
        Host.startService(new Intent(Host.app(), OverlayWindowService.class).setAction(action).putExtra("data", data));
        Host.pump();
    }

    @Test
    public void toastsShowAndRemoveAllClearsThem() {
        ask("Toast", "{\"msg\":\"Hi\"}");
        ask("ToastReceiverInfo", "{\"code\":\"1234\",\"name\":\"Room 1\",\"ip\":\"127.0.0.1\",\"visibility\":true}");

        assertTrue(OverlayWindowService.msgRecyclerView.msgs().contains("Hi"));
        assertTrue(OverlayWindowService.msgRecyclerView.msgs().contains("ReceiverInfo"));
        // The overlay view is expected to be visible once messages are shown.
        assertEquals(View.VISIBLE, OverlayWindowService.overlayView.getVisibility());

        ask("RemoveAllMsg", null);

        assertEquals(0, OverlayWindowService.msgRecyclerView.msgs().size());
    }

    @Test
    public void newReceiverInfoReplacesTheShownOne() {
        ask("ToastReceiverInfo", "{\"code\":\"1234\",\"name\":\"Room 1\",\"ip\":\"127.0.0.1\",\"visibility\":true}");
        ask("ToastReceiverInfo", "{\"code\":\"5678\",\"name\":\"Room 2\",\"ip\":\"127.0.0.2\",\"visibility\":true}");

        // Two infos were sent, yet position 0 holds the second one's code, name and IP, so the
        // first was replaced rather than added to.
        MsgAdapter.ReceiverInfoViewHolder row = (MsgAdapter.ReceiverInfoViewHolder)
                OverlayWindowService.msgRecyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("5678", row.getLoginCodeView().getText().toString());
        assertEquals("Room 2", row.getReceiverNameView().getText().toString());
        assertEquals("127.0.0.2", row.getStationIPView().getText().toString());
    }

    @Test
    public void anAliveMessageGoesWhenItsTimeIsUp() {
        ask("AliveMsg", "{\"id\":\"7\",\"message\":\"Lunch\",\"aliveTime\":1000}");
        assertTrue(OverlayWindowService.msgRecyclerView.msgs().contains("Alive7"));

        // aliveTime is 1000 ms, so 1500 ms of run time leaves a 500 ms margin before the check.
        Host.run(Duration.ofMillis(1500));

        assertFalse(OverlayWindowService.msgRecyclerView.msgs().contains("Alive7"));
    }
}
