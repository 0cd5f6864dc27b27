package natives;


import com.quatalio.astros_server.beamOp.BOServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the BeamOp engine's natives in libWPS (BOServer). It logs each call with its
 * arguments and returns the plain value that lets the program go on. Clients and streams come
 * from the engine's callbacks, which a test or a try calls itself. The licence native refuses.
 */
@Implements(BOServer.class)
public class ShadowBOServer {
    private static final String LIB = "libWPS";

    @Implementation protected void setServiceInfo(String p) { NativeLog.call(LIB, "setServiceInfo", p); }
    @Implementation protected void initBreakpad(String p) { NativeLog.call(LIB, "initBreakpad", p); }
    @Implementation protected String getSdkVersion() { NativeLog.call(LIB, "getSdkVersion"); return "stand-in"; }
    @Implementation protected int start(String p) { NativeLog.call(LIB, "start", p); return 0; }
    @Implementation protected void stop(String p) { NativeLog.call(LIB, "stop", p); }
    @Implementation protected void setASDebug(boolean on) { NativeLog.call(LIB, "setASDebug", on); }
    @Implementation protected int clientSize() { NativeLog.call(LIB, "clientSize"); return 0; }
    @Implementation protected void setModerationMode(boolean on) { NativeLog.call(LIB, "setModerationMode", on); }
    @Implementation protected long acquireClientId() { NativeLog.call(LIB, "acquireClientId"); return 0; }
    @Implementation protected long recycleClientId(long id) { NativeLog.call(LIB, "recycleClientId", id); return 0; }
    @Implementation protected void assignClientId(int id) { NativeLog.call(LIB, "assignClientId", id); }
    @Implementation protected int createPlayer(String c, String s) { NativeLog.call(LIB, "createPlayer", c, s); return 0; }
    @Implementation protected void releasePlayerByCId(String c) { NativeLog.call(LIB, "releasePlayerByCId", c); }
    @Implementation protected void releasePlayer(String c, String s) { NativeLog.call(LIB, "releasePlayer", c, s); }
    @Implementation protected int writeVCVideoData(String p, byte[] b) { NativeLog.call(LIB, "writeVCVideoData", p, b); return 0; }
    @Implementation protected int writeVideoPacket(String p, byte[] b) { NativeLog.call(LIB, "writeVideoPacket", p, b); return 0; }
    @Implementation protected void setLoginCode(String code) { NativeLog.call(LIB, "setLoginCode", code); }
    @Implementation protected void DisableRemoteView() { NativeLog.call(LIB, "DisableRemoteView"); }
    @Implementation protected int onNativeClientLoggedIn(String p) { NativeLog.call(LIB, "onNativeClientLoggedIn", p); return 0; }
    @Implementation protected int onNativeClientLoggedOut(String p) { NativeLog.call(LIB, "onNativeClientLoggedOut", p); return 0; }
    @Implementation protected int onNativeClientForwardImage(int w, int h, int iw, int ih, int fmt, byte[] b, int len) {
        NativeLog.call(LIB, "onNativeClientForwardImage", w, h, iw, ih, fmt, b, len);
        return 0;
    }
    @Implementation protected void forwardMessage(String m) { NativeLog.call(LIB, "forwardMessage", m); }
    @Implementation protected int modUnlock() { NativeLog.call(LIB, "modUnlock"); return 0; }
    @Implementation protected int modLock() { NativeLog.call(LIB, "modLock"); return 0; }
    @Implementation protected int modKickoutClient(String c) { NativeLog.call(LIB, "modKickoutClient", c); return 0; }
    @Implementation protected int modStartStream(String c, String s) { NativeLog.call(LIB, "modStartStream", c, s); return 0; }
    @Implementation protected int modStopStream(String c, String s) { NativeLog.call(LIB, "modStopStream", c, s); return 0; }
    @Implementation protected int modPauseStream(String c, String s) { NativeLog.call(LIB, "modPauseStream", c, s); return 0; }
    @Implementation protected int modResumeStream(String c, String s) { NativeLog.call(LIB, "modResumeStream", c, s); return 0; }
    @Implementation protected int modMuteStream(String c, String s) { NativeLog.call(LIB, "modMuteStream", c, s); return 0; }
    @Implementation protected int modUnmuteStream(String c, String s) { NativeLog.call(LIB, "modUnmuteStream", c, s); return 0; }
    @Implementation protected int modChangeResolutionAndPosition(String j) { NativeLog.call(LIB, "modChangeResolutionAndPosition", j); return 0; }
    @Implementation protected void updateNetworkStatus(String j) { NativeLog.call(LIB, "updateNetworkStatus", j); }
    /** Licence activation: the stand-in always refuses. */
    @Implementation protected int setLicenseKey(String key, String ctx) { NativeLog.call(LIB, "setLicenseKey", "<key>", ctx); return -1; }
    @Implementation protected boolean verifySignature(byte[] d, String s) { NativeLog.call(LIB, "verifySignature", d, s); return false; }
    @Implementation protected void mouseEvent(String c, float x, float y, int b, long t) { NativeLog.call(LIB, "mouseEvent", c, x, y, b, t); }
    @Implementation protected void touchEvent(String c, int[] ids, int[] tools, float[] xs, float[] ys, int action, long t) {
        NativeLog.call(LIB, "touchEvent", c, ids, tools, xs, ys, action, t);
    }
    @Implementation protected void enableRemoteView(String p) { NativeLog.call(LIB, "enableRemoteView", p); }
    @Implementation protected boolean isVCStreamOccupied() { NativeLog.call(LIB, "isVCStreamOccupied"); return false; }
    @Implementation protected void setVCAvailable(boolean m, boolean v, boolean c) { NativeLog.call(LIB, "setVCAvailable", m, v, c); }
    @Implementation protected int senderStreamSize() { NativeLog.call(LIB, "senderStreamSize"); return 0; }

}
