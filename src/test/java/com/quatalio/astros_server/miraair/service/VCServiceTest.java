/*
 * Binds VCService as an app would and checks both directions. Recording start and stop requests
 * from the engine must reach each registered callback, and a frame sent by the app must be logged
 * as an engine write. The calls list keeps the requests in the order they arrive.
 */
package com.quatalio.astros_server.miraair.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.DeadObjectException;

import com.quatalio.astros_server.IVCAidlCallback;
import com.quatalio.astros_server.IVCAidlInterface;
import com.quatalio.astros_server.beamOp.BOServer;
import com.quatalio.astros_server.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** A video-conference app binds VCService, sends frames and gets recording requests. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VCServiceTest {
    private final List<String> calls = new ArrayList<>();
    private final IVCAidlCallback.Stub callback = new IVCAidlCallback.Stub() {
        @Override
        public void onStartVideoRecording() {
            calls.add("start");
        }

        @Override
        public void onStopVideoRecording() {
            calls.add("stop");
        }
    };
    private IVCAidlInterface vc;

    @Before
    public void setUp() {
        Host.reset();
        Host.launch();
        // Binding goes through the host, and the raw binder is wrapped as the AIDL interface the
        // tests call.
        vc = IVCAidlInterface.Stub.asInterface(Host.bind(new Intent(Host.app(), VCService.class)));
    }

    @After
    public void tearDown() {
        Host.end();
    }

    @Test
    public void engineRecordingRequestsReachTheRegisteredAppAndFramesReachTheEngine() throws Exception {
        vc.registerCallback(callback);

        Host.fromEngine(() -> { BOServer.get().onVCStreamStarted("{}"); return null; });
        Host.fromEngine(() -> { BOServer.get().onVCStreamStopped(); return null; });
        // The last argument, 5, is the size the write is expected to report as dataSize.
        vc.onVideoFrame(1L, new byte[]{0, 0, 0, 1, 0x65}, 5);

        assertEquals(List.of("start", "stop"), calls);
        assertTrue(ShadowLog.getLogsForTag("libWPS").stream()
                .anyMatch(l -> l.msg.startsWith("writeVCVideoData(") && l.msg.contains("\"dataSize\":5")));
    }

    @Test
    public void anAppWhoseProcessDiedLeavesTheOthersTheirRequests() throws Exception {
        // This callback throws DeadObjectException, as a dead process's binder would. It is
        // registered first, so the live one after it must still get both requests.
        vc.registerCallback(new IVCAidlCallback.Stub() {
            @Override
            public void onStartVideoRecording() throws DeadObjectException {
                throw new DeadObjectException();
            }

            @Override
            public void onStopVideoRecording() throws DeadObjectException {
                throw new DeadObjectException();
            }
        });
        vc.registerCallback(callback);

        Host.fromEngine(() -> { BOServer.get().onVCStreamStarted("{}"); return null; });
        Host.fromEngine(() -> { BOServer.get().onVCStreamStopped(); return null; });

        // Only the live callback writes to calls, so the list proves it got both requests despite
        // the failing one.
        assertEquals(List.of("start", "stop"), calls);
    }

    @Test
    public void anUnregisteredAppGetsNoRequest() throws Exception {
        vc.registerCallback(callback);
        // Unregistering right after registering must leave no callback behind.
        vc.unregisterCallback(callback);

        Host.fromEngine(() -> { BOServer.get().onVCStreamStarted("{}"); return null; });

        assertEquals(List.of(), calls);
    }
}
