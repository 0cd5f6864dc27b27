package natives;

import com.quatalio.astros_server.beamOp.BOClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the BeamOp client engine's natives in libWPS (BOClient), which group sharing drives.
 * It logs each call with its arguments: open and the sends succeed. Device lists, states and
 * logins come from the engine through BOClient.handleJsonMessage, which a test or a try calls.
 */
@Implements(BOClient.class)
public class ShadowBOClient {
    private static final String LIB = "libWPS";

    @Implementation protected int jniOpen(String appName, String version, String vendor, String model, int w, int h) {
        NativeLog.call(LIB, "jniOpen", appName, version, vendor, model, w, h);
        return 0;
    }
    @Implementation protected void jniClose() { NativeLog.call(LIB, "jniClose"); }
    @Implementation protected void jniConnect(String uid, boolean flag) { NativeLog.call(LIB, "jniConnect", uid, flag); }
    @Implementation protected void jniDisconnect(String uid) { NativeLog.call(LIB, "jniDisconnect", uid); }
    @Implementation protected void jniLogIn(String uid, String name, String pin) { NativeLog.call(LIB, "jniLogIn", uid, name, pin); }
    @Implementation protected void jniLogOut(String uid) { NativeLog.call(LIB, "jniLogOut", uid); }
    @Implementation protected void jniPlay(String uid, int timeout) { NativeLog.call(LIB, "jniPlay", uid, timeout); }
    @Implementation protected void jniStop(String uid) { NativeLog.call(LIB, "jniStop", uid); }
    @Implementation protected void jniMute(String uid) { NativeLog.call(LIB, "jniMute", uid); }
    @Implementation protected void jniUnmute(String uid) { NativeLog.call(LIB, "jniUnmute", uid); }
    @Implementation protected int jniSendVideo(int type, long pts, boolean key, int w, int h, byte[] b, int size) {
        NativeLog.call(LIB, "jniSendVideo", type, pts, key, w, h, b, size);
        return 0;
    }
    @Implementation protected int jniSendAudio(int type, long pts, byte[] b, int size) {
        NativeLog.call(LIB, "jniSendAudio", type, pts, b, size);
        return 0;
    }
    @Implementation protected void jniNotifySourcResult(long ticketId, int result) { NativeLog.call(LIB, "jniNotifySourcResult", ticketId, result); }
    @Implementation protected void jniNotifyNetworkIsAvailable() { NativeLog.call(LIB, "jniNotifyNetworkIsAvailable"); }
    @Implementation protected void jniNotifyNetworkIsNotAvailable() { NativeLog.call(LIB, "jniNotifyNetworkIsNotAvailable"); }
    @Implementation protected void jniSetLogLevel(int level) { NativeLog.call(LIB, "jniSetLogLevel", level); }
    @Implementation protected void jniSetLogPath(String path) { NativeLog.call(LIB, "jniSetLogPath", path); }
    @Implementation protected void jniLog(int level, String msg) { NativeLog.call(LIB, "jniLog", level, msg); }
    @Implementation protected void jniLogApi(String api) { NativeLog.call(LIB, "jniLogApi", api); }
    @Implementation protected void jniLogCallback(String cb) { NativeLog.call(LIB, "jniLogCallback", cb); }
    @Implementation protected void jniLogOp(int op, String content) { NativeLog.call(LIB, "jniLogOp", op, content); }
}
