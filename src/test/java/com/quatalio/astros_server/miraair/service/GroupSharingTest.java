/*
 * Runs group sharing from BOActivity by feeding messages into BOClient's JSON handler and reading
 * the resulting calls back from the libWPS log. Each test opens the settings panel, turns the
 * group-sharing switch on if it is off, and lists Room B as standby. The main test then follows
 * the engine's order: connect, the pin-code prompt, login, play with the screen capture starting,
 * then stop and disconnect. engine wraps a METHOD and PARAMS pair into one JSON message and
 * delivers it through Host.fromEngine, and awaitEngine polls the log because some calls arrive
 * from another thread.
 */
package com.quatalio.astros_server.miraair.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.astros_server.BOClientHelper;
import com.quatalio.astros_server.beamOp.BOClient;
import com.quatalio.astros_server.host.Host;
import com.quatalio.astros_server.host.HostProjection;
import com.quatalio.astros_server.miraair.BOActivity;
import com.quatalio.astros_server.miraair.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** From BOActivity the box shares its own screen with another box (BOClient's engine). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)

public class GroupSharingTest {
    /**
     * Room B's id; roomB uses it both as the gsid and as the mac.
     */
    private static final String ROOM_B = "00:11:22:33:44:55";
    private BOActivity home;

    @Before
    public void openGroupSharing() {
        Host.reset();
        Host.launch();
        Host.launch();
        home = (BOActivity) Host.resumedActivity();
        home.findViewById(R.id.open_settings_panel).performClick();
        home.findViewById(R.id.group_sharing_layout).performClick();
        Switch groupSharing = home.findViewById(R.id.switch_group_sharing);
        // Clicked only when off, since a click on a checked switch would turn sharing off again.
        if (!groupSharing.isChecked()) {
            groupSharing.performClick();
        }
        // Room B is the only standby entry, so the standby list's row 0 is Room B.
        engine("UpdateDeviceList", "{\"connectedList\":[],\"standbyList\":[" + roomB(2) + "]}");
    }

    @After
    public void tearDown() {
        Host.end();
    }

    @Test
    public void theBoxSharesItsScreenWithAnotherBox() {
        View standby = row(R.id.gs_standby_recycler);
        assertEquals("Room B", ((TextView) standby.findViewById(R.id.text_device_name)).getText().toString());
        standby.findViewById(R.id.btn_connect).performClick();
        awaitEngine("jniConnect(" + ROOM_B + ", true)");
        askForPinCode();
        enterPinCode(0, 1, 2, 3);
        // The middle argument of the login call is not checked; the call must start with Room B's
        // id and end with 1234, the pin typed as keys 0 to 3.
        awaitEngine("jniLogIn(" + ROOM_B + ", ", ", 1234)");
        engine("NotifyClientLoggedIn", "{\"uid\":\"" + ROOM_B + "\"}");
        engine("SetState", "{\"uid\":\"" + ROOM_B + "\",\"oldState\":3,\"newState\":4}");
        // 600 ms of run time for the pin prompt to be hidden after the login and the state change.
        Host.run(Duration.ofMillis(600));
        assertEquals(View.GONE, home.findViewById(R.id.rl_login_code_input).getVisibility());

        engine("UpdateDeviceList", "{\"connectedList\":[" + roomB(4) + "],\"standbyList\":[]}");
        row(R.id.gs_connected_recycler).findViewById(R.id.btn_play).performClick();
        awaitEngine("jniPlay(" + ROOM_B + ", 1)");
        awaitEngine("jniUnmute(" + ROOM_B + ")");
        HostProjection.awaitCapturing(true);
        // The ticket id 12 from StartSource is expected back as the first argument of the result
        // call.
        engine("StartSource", "{\"streamId\":1,\"ticketId\":12}");
        awaitEngine("jniNotifySourcResult(12, 0)");

        // Room B is now reported in state 5, and pressing play this time is expected to stop the
        // stream and end the capture.
        engine("UpdateDeviceList", "{\"connectedList\":[" + roomB(5) + "],\"standbyList\":[]}");
        row(R.id.gs_connected_recycler).findViewById(R.id.btn_play).performClick();
        awaitEngine("jniStop(" + ROOM_B + ")");
        HostProjection.awaitCapturing(false);
        row(R.id.gs_connected_recycler).findViewById(R.id.btn_disconnect).performClick();
        awaitEngine("jniDisconnect(" + ROOM_B + ")");
    }

    @Test
    public void aWrongPinCodeShowsTheErrorAndClearsTheKeypad() {
        row(R.id.gs_standby_recycler).findViewById(R.id.btn_connect).performClick();
        askForPinCode();
        enterPinCode(8, 8, 8, 8);
        // Keys 8, 8, 8, 8 are the digit 9 four times, so the login call must end with 9999.
        awaitEngine("jniLogIn(" + ROOM_B + ", ", ", 9999)");
        engine("NotifyClientLoginFailed", "{\"uid\":\"" + ROOM_B + "\",\"errorCode\":-998}");
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_login_code_input_error).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_login_code_input).getVisibility());
        // The first pin box is empty again, which shows that the keypad was cleared.
        assertEquals("", ((TextView) home.findViewById(R.id.text_login_code_1)).getText().toString());
    }

    @Test
    public void aDeviceMissingFromBothListsStillConnects() {
        // The uid is in neither list; the loading spinner must still show and no current device is
        // chosen.
        engine("SetState", "{\"uid\":\"66:77:88:99:AA:BB\",\"oldState\":3,\"newState\":4}");
        assertEquals(View.VISIBLE, home.findViewById(R.id.progressbar_login_code_loading).getVisibility());
        assertNull(BOClientHelper.SharedInstance().mCurrentDev);
    }

    @Test
    public void aPinCodeAskedByAnUnlistedBoxIsSentForThatBox() {
        // room-c is in neither list, yet the login must go out with room-c as its id.
        engine("NotifyClientSetPinCodeConfig", "{\"uid\":\"room-c\",\"pinCodeType\":2,\"pinCodeLen\":4}");
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_login_code_input).getVisibility());
        enterPinCode(0, 1, 2, 3);
        awaitEngine("jniLogIn(room-c, ", ", 1234)");
    }

    @Test
    public void stopAllStopsEachConnectedBoxByItsId() {
        // The gsid room-c differs from the mac, so expecting jniStop(room-c) shows that each box
        // is stopped by its gsid.
        engine("UpdateDeviceList", "{\"connectedList\":[{\"gsid\":\"room-c\",\"deviceName\":\"Room C\",\"mac\":\"66:77:88:99:AA:BB\","
                + "\"ip\":\"127.0.0.1\",\"state\":5}],\"standbyList\":[]}");
        home.findViewById(R.id.btn_group_sharing_stop_all).performClick();
        awaitEngine("jniStop(room-c)");
    }

    private void askForPinCode() {
        engine("SetState", "{\"uid\":\"" + ROOM_B + "\",\"oldState\":2,\"newState\":3}");
        engine("NotifyClientConnected", "{\"uid\":\"" + ROOM_B + "\"}");
        engine("NotifyClientSetPinCodeConfig", "{\"uid\":\"" + ROOM_B + "\",\"pinCodeType\":2,\"pinCodeLen\":4}");
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_login_code_input).getVisibility());
    }

    /** Taps the keypad keys at these positions (0-8 are the digits 1-9). */
    private void enterPinCode(int... keys) {
        GridView keypad = home.findViewById(R.id.gs_login_code_kb);
        for (int key : keys) {
            // Builds the key's view from the adapter for that position and clicks its button,
            // pumping after each key so that the digits arrive one at a time.
            keypad.getAdapter().getView(key, null, keypad).findViewById(R.id.btn_login_code).performClick();
            Host.pump();
        }
    }

    private View row(int recycler) {
        // Runs 100 ms first so that the RecyclerView has laid out the latest list; only the row at
        // position 0 is returned.
        Host.run(Duration.ofMillis(100));
        RecyclerView list = home.findViewById(recycler);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String roomB(int state) {
        return "{\"gsid\":\"" + ROOM_B + "\",\"deviceName\":\"Room B\",\"mac\":\"" + ROOM_B + "\",\"ip\":\"127.0.0.1\",\"state\":" + state + "}";
    }

    /** A message from the group-sharing engine, as it arrives through BOClient. */
    private static void engine(String method, String params) {
        Host.fromEngine(() -> BOClient.get().handleJsonMessage("{\"METHOD\":\"" + method + "\",\"PARAMS\":" + params + "}"));
    }

    /** Waits for the engine stand-in's call that begins and ends so (some come from BOClientService's thread). */
    private static void awaitEngine(String begins, String ends) {
        for (int i = 0; i < 100; i++) {
            // Polls up to 100 times with 20 ms of run time between tries, about 2 s in all, and a
            // single message must match both the start and the end.
            if (ShadowLog.getLogsForTag("libWPS").stream().anyMatch(l -> l.msg.startsWith(begins) && l.msg.endsWith(ends))) {
                return;
            }
            Host.run(Duration.ofMillis(20));
        }
        throw new AssertionError("engine not called: " + begins + "..." + ends);
    }

    private static void awaitEngine(String call) {
        // An empty end matches every message, so only the start is checked.
        awaitEngine(call, "");
    }
}
