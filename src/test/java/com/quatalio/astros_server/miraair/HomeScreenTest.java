/*
 * Drives the home screen that the second launch opens, types into its fields and flips its
 * switches, then checks three places each change should reach: the stored settings in SPHelper,
 * the views, and the libWPS log lines that engineGot searches. Each action is followed by
 * Host.pump before the asserts, because in the paused looper the work it posts has not run yet.
 */
package com.quatalio.astros_server.miraair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.host.Host;
import com.quatalio.astros_server.util.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

/** The home screen's info box, settings switches, rename and login code. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeScreenTest {
    private BOActivity home;

    @Before
    public void setUp() {
        Host.reset();
        Host.launch();
        // Launched twice because, as StartTest checks, it is the second launch that leaves
        // BOActivity resumed.
        Host.launch();
        home = (BOActivity) Host.resumedActivity();
    }

    @After
    public void tearDown() {
        Host.end();
    }

    /**
     * True if any libWPS log message starts with call; the match is by prefix only, so a message
     * with more after "modLock()" also counts.
     */
    private static boolean engineGot(String call) {
        return ShadowLog.getLogsForTag("libWPS").stream().anyMatch(l -> l.msg.startsWith(call));
    }

    private void enter(int id, String text) {
        EditText edit = home.findViewById(id);
        edit.setText(text);
        // Done is sent by hand, since setting the text alone fires no editor action.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.pump();
    }

    @Test
    public void renameReachesTheEngineAndTheInfoBox() {
        enter(R.id.device_name_input, "Room 9");

        assertEquals("Room 9", SPHelper.get().deviceName());
        assertEquals("Room 9", ((TextView) home.findViewById(R.id.device_name)).getText().toString());
        assertTrue(engineGot("updateNetworkStatus({\"hostName\":\"Room 9\"})"));
    }

    @Test
    public void switchesAreKeptAndDisablingAirPlayLocksTheModerator() {
        ((Switch) home.findViewById(R.id.touchBack_onOff)).setChecked(true);
        ((Switch) home.findViewById(R.id.disable_airplay_onOff)).setChecked(true);
        Host.pump();

        assertTrue(SPHelper.get().allowTouchBack());
        assertTrue(SPHelper.get().allowDisableAirPlay());
        assertTrue(engineGot("modLock()"));
    }

    @Test
    public void loginCodeTurnedOnIsRandomThenAFixedCodeIsPadded() {
        ((Switch) home.findViewById(R.id.login_code_input_switch)).setChecked(true);
        Host.pump();
        String random = ((TextView) home.findViewById(R.id.login_code_input)).getText().toString();
        // The random code must be exactly four digits; it is passed as the message so that a
        // failure shows it.
        assertTrue(random, random.matches("\\d{4}"));
        assertEquals(BOServer.LoginCodeType.RANDOM.ordinal(), SPHelper.get().loginCodeType());

        // A single digit is typed as a fixed code: the asserts expect it padded to four digits,
        // with "7" becoming "0007", and the code type changed from RANDOM to FIXED.
        enter(R.id.login_code_input, "7");

        assertEquals(BOServer.LoginCodeType.FIXED.ordinal(), SPHelper.get().loginCodeType());
        assertEquals("0007", SPHelper.get().loginCode());
        assertTrue(engineGot("setLoginCode(0007)"));
    }
}
