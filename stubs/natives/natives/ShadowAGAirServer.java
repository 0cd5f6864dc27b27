package natives;

import android.view.Surface;

import com.quatalio.airserver.AGAirServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the AirPlay engine's natives in libAirServer (AGAirServer). It logs each call with
 * its arguments and lets the program go on: start succeeds. Clients and streams come from the
 * engine's callbacks (AGAirServer's private on* methods), which a test or a try calls itself.
 */
@Implements(AGAirServer.class)
public class ShadowAGAirServer {
    private static final String LIB = "libAirServer";
    private String serverName = "";

    @Implementation protected int start(String userData) { NativeLog.call(LIB, "start", userData); return 0; }
    @Implementation protected void stop() { NativeLog.call(LIB, "stop"); }
    @Implementation protected void setSurface(int cid, Surface s, boolean mirror) { NativeLog.call(LIB, "setSurface", cid, s, mirror); }
    @Implementation protected void mute(int cid) { NativeLog.call(LIB, "mute", cid); }
    @Implementation protected void unmute(int cid) { NativeLog.call(LIB, "unmute", cid); }
    @Implementation protected void kickoutClient(int cid) { NativeLog.call(LIB, "kickoutClient", cid); }
    @Implementation protected void setPassword(String p) { NativeLog.call(LIB, "setPassword", p); }
    @Implementation protected void setServerName(String name) { NativeLog.call(LIB, "setServerName", name); serverName = name; }
    @Implementation protected String getServerName() { NativeLog.call(LIB, "getServerName"); return serverName; }
}
