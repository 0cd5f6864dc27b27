package natives;

import com.quatalio.astros_server.mediaDecoder.BOMediaDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the browser-sharing parser in libWPS (BOMediaDecoder's natives): logs each call.
 * It parses nothing, so no frame callbacks come back from it; decoding to the surface is the
 * device's.
 */
@Implements(BOMediaDecoder.class)
public class ShadowBOMediaDecoder {
    @Implementation protected int initParser(String csid) { NativeLog.call("libWPS", "initParser", csid); return 0; }
    @Implementation protected void feedParser(String csid, byte[] buffer) { NativeLog.call("libWPS", "feedParser", csid, buffer); }
    @Implementation protected void uninitParser(String csid) { NativeLog.call("libWPS", "uninitParser", csid); }
}
