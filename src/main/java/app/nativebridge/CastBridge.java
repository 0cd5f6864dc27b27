/*
 * Declares native cast-receiver methods and routes named static calls to a receiver-side
 * CastBridge class. Each forwarder calls one method there with the same arguments and returns its
 * result unchanged. No state is kept, and each forwarder's effect is set by its target, not by its
 * own name. No static block here loads a library, so it must already be loaded before a native
 * method of this class is first called; otherwise that call throws UnsatisfiedLinkError.
 */
package app.nativebridge;

import android.content.Context;
import android.view.Surface;

public class CastBridge {
    /**
     * The i and j overloads differ only by parameter list, so native code must bind each one by
     * its signature-mangled JNI name or through RegisterNatives.
     */
    public static native int i(Context context, String title, String ip, String serial, int width, int height);
    public static native void j(long streamId);
    public static native void i(long streamId, int opcode, String payload);
    public static native void j(long streamId, String path);
    public static native void i(long streamId, Surface surface);
    public static native void i(long streamId, float level);
    public static native String i();
    public static native String ic(boolean verbose, boolean extended);
    public static native void i(boolean debug);
    public static native void k();
    public static native String[] iii();
    public static native void j(boolean enabled);
    public static native String ii();
    public static native void i(int[] flags);

    public static void setOpacity(long streamId, float opacity) {
        // The opacity value is applied as the platform volume for streamId.
        com.velderex.receiver.cast.CastBridge.setPlatformVolume(streamId, opacity);
    }

    public static void flushAll() {
        // Invalidates the receiver's system time; no buffers are flushed here.
        com.velderex.receiver.cast.CastBridge.invalidateSystemTime();
    }

    public static void pauseStream(long streamId) {
        // Stops the mirror app for streamId.
        com.velderex.receiver.cast.CastBridge.stopMirrorApp(streamId);
    }

    public static void stopSession(long streamId) {
        // Stops DMR media for streamId.
        com.velderex.receiver.cast.CastBridge.stopDmrMedia(streamId);
    }

    public static int getCount(long streamId) {
        // Returns the int from shouldUseMirrorMediaCodec; its meaning is set by the receiver.
        return com.velderex.receiver.cast.CastBridge.shouldUseMirrorMediaCodec(streamId);
    }

    public static void closeStream(long streamId) {
        // Stops the DMR app for streamId.
        com.velderex.receiver.cast.CastBridge.stopDmrApp(streamId);
    }

    public static void sendMessage(long streamId, String namespace, String message) {
        // Launches the mirror app, with namespace and message in that order.
        com.velderex.receiver.cast.CastBridge.launchMirrorApp(streamId, namespace, message);
    }

    public static byte[] transformBytes(byte[] src) {
        // Returns the array produced by transformCastData for src, as is.
        return com.velderex.receiver.cast.CastBridge.transformCastData(src);
    }

    public static void setSpeed(long streamId, float speed) {
        // speed is applied as the DMR volume.
        com.velderex.receiver.cast.CastBridge.setDmrVolume(streamId, speed);
    }

    public static void setTimestamp(long streamId, double time) {
        // time is passed as a DMR seek target.
        com.velderex.receiver.cast.CastBridge.seekDmrMedia(streamId, time);
    }

    public static void setRegion(long streamId, int value1, int value2, int value3) {
        // The three ints go in the order given to setMirrorVideoSize; reordering them changes the
        // size the receiver sees.
        com.velderex.receiver.cast.CastBridge.setMirrorVideoSize(streamId, value1, value2, value3);
    }

    public static void setUrl(long streamId, String url) {
        // Stops the media-shell app for streamId, passing url along.
        com.velderex.receiver.cast.CastBridge.stopMediaShellApp(streamId, url);
    }

    public static void setEnabled(long streamId, boolean enabled) {
        com.velderex.receiver.cast.CastBridge.setPlatformMute(streamId, enabled);
    }

    public static void startSession(long streamId, String url, boolean flag, double time) {
        // loadDmrMedia takes url, flag and time in this order.
        com.velderex.receiver.cast.CastBridge.loadDmrMedia(streamId, url, flag, time);
    }

    public static void setHeader(long streamId, String key, String value) {
        // Launches the DMR app, with key and value as its string arguments.
        com.velderex.receiver.cast.CastBridge.launchDmrApp(streamId, key, value);
    }

    public static void loadMedia(long streamId, String first, String second, String third, String fourth) {
        // All four arguments are Strings, so only their position tells launchMediaShellApp which
        // is which.
        com.velderex.receiver.cast.CastBridge.launchMediaShellApp(streamId, first, second, third, fourth);
    }

    public static void setMuted(long streamId, boolean muted) {
        // Sets the DMR mute state.
        com.velderex.receiver.cast.CastBridge.setDmrMute(streamId, muted);
    }

    public static boolean checkPair(long streamId, String publicKey, String signature) {
        // The boolean is the receiver's acceptMirrorSession answer for this key and signature.
        return com.velderex.receiver.cast.CastBridge.acceptMirrorSession(streamId, publicKey, signature);
    }

    public static String getVersion() {
        // Returns the cast config string.
        return com.velderex.receiver.cast.CastBridge.getCastConfig();
    }

    public static String getName() {
        // Returns the provider config string.
        return com.velderex.receiver.cast.CastBridge.getProviderConfig();
    }

    public static boolean isReady() {
        // Reports whether the receiver supports the media shell.
        return com.velderex.receiver.cast.CastBridge.supportsMediaShell();
    }

    public static void resumeStream(long streamId) {
        // Pauses DMR media, despite the method's name.
        com.velderex.receiver.cast.CastBridge.pauseDmrMedia(streamId);
    }

    public static void resumeSession(long streamId) {
        // Starts DMR playback for streamId.
        com.velderex.receiver.cast.CastBridge.playDmrMedia(streamId);
    }

    public static double getDuration(long streamId) {
        // Returns the DMR playback position.
        return com.velderex.receiver.cast.CastBridge.getDmrPosition(streamId);
    }

    public static double getBufferLevel(long streamId) {
        // Returns the DMR media duration.
        return com.velderex.receiver.cast.CastBridge.getDmrDuration(streamId);
    }
}
