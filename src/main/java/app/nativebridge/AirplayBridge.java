/*
 * Passes calls between native code and a receiver-side AirPlayBridge class. Each named static
 * method hands its arguments unchanged to one method there and returns that method's result. The
 * library that the static block loads implements the native declarations. No state is kept here,
 * and each forwarder's effect is set by its target, not by its own name: getPosition returns the
 * session volume, and flushBuffers asks for the passcode UI to be hidden. Loading happens once, at
 * class initialization, so every native method of this class can link when first called.
 */
package app.nativebridge;

import loader.LibraryInit;

import android.content.Context;
import android.view.Surface;

// Native entry points of the AirPlay receiver, plus static forwards to com.velderex.receiver.airplay.AirPlayBridge.
public class AirplayBridge {
    static {
        // This runs once, at class initialization, which the JVM triggers on the first call to any
        // static method here. The native methods below therefore link only after the library is
        // loaded. If this call throws, the class fails to initialize and later uses get
        // NoClassDefFoundError.
        LibraryInit.load();
    }

    /**
     * The named static methods pass their arguments unchanged to the receiver-side class;
     * nothing is checked, cached or converted here.
     */
    public static void stopStream(long streamId) {
        // Ends the receiver's session for streamId through removeSession; this class holds no
        // record of the id to clear.
        com.velderex.receiver.airplay.AirPlayBridge.removeSession(streamId);
    }

    public static float getLevel(long streamId) {
        return com.velderex.receiver.airplay.AirPlayBridge.getSessionLevel(streamId);
    }

    public static void flushBuffers() {
        // Only the receiver's hide-passcode notification fires; no buffer is touched on this side.
        com.velderex.receiver.airplay.AirPlayBridge.notifyHidePasscodeUI();
    }

    /**
     * Returns the session volume from getSessionVolume, not a playback position.
     */
    public static float getPosition(long streamId) {
        return com.velderex.receiver.airplay.AirPlayBridge.getSessionVolume(streamId);
    }

    public static void sendMessage(String message) {
        // The message string is delivered as the album-changed notification.
        com.velderex.receiver.airplay.AirPlayBridge.notifyAlbumChanged(message);
    }

    public static void setVolume(long streamId, float volume) {
        com.velderex.receiver.airplay.AirPlayBridge.setSessionVolume(streamId, volume);
    }

    public static void setState(long streamId, int state) {
        // The int state goes through as the rate argument of notifySetRate, with no range check
        // here.
        com.velderex.receiver.airplay.AirPlayBridge.notifySetRate(streamId, state);
    }

    public static void closeSession(long streamId) {
        com.velderex.receiver.airplay.AirPlayBridge.notifyStop(streamId);
    }

    public static void setRate(long streamId, float rate) {
        // The float is delivered as a seek position, in the same (streamId, value) order as
        // notifySeekPosition.
        com.velderex.receiver.airplay.AirPlayBridge.notifySeekPosition(streamId, rate);
    }

    public static void sendData(byte[] data) {
        // The byte array reference is passed as the album thumbnail, with no length or null check
        // here.
        com.velderex.receiver.airplay.AirPlayBridge.notifyAlbumThumb(data);
    }

    public static void setRegion(long streamId, int left, int top, int right, int bottom) {
        // The four ints keep their left, top, right, bottom order as the screen video size, so
        // swapping two here changes the size the receiver gets.
        com.velderex.receiver.airplay.AirPlayBridge.notifyScreenVideoSize(streamId, left, top, right, bottom);
    }

    public static void startPlayback(long streamId, String url, float startPos, String uuid, String clientSession) {
        // url, uuid and clientSession are all Strings, so the compiler cannot catch a swap; the
        // order must match notifyPlayVideo exactly.
        com.velderex.receiver.airplay.AirPlayBridge.notifyPlayVideo(streamId, url, startPos, uuid, clientSession);
    }

    public static void registerName(String deviceName) {
        // deviceName is sent as the artist-changed notification.
        com.velderex.receiver.airplay.AirPlayBridge.notifyArtistChanged(deviceName);
    }

    public static void removeItem(String key) {
        // key is sent as the title-changed notification.
        com.velderex.receiver.airplay.AirPlayBridge.notifyTitleChanged(key);
    }

    public static void loadFile(String path) {
        // path is passed to the show-passcode notification.
        com.velderex.receiver.airplay.AirPlayBridge.notifyShowPasscodeUI(path);
    }

    public static void setHeader(long streamId, String key, String value) {
        // Opens a video session on the receiver with key and value as its two string arguments.
        com.velderex.receiver.airplay.AirPlayBridge.startVideoSession(streamId, key, value);
    }

    public static void enableOption(boolean enabled, String key) {
        // Reports that screen recording ended, with the boolean first as the target expects.
        com.velderex.receiver.airplay.AirPlayBridge.notifyScreenRecordEnded(enabled, key);
    }

    public static boolean matchesPair(String address, String host) {
        // The boolean is the receiver's acceptSession answer for address and host, returned as is.
        return com.velderex.receiver.airplay.AirPlayBridge.acceptSession(address, host);
    }

    public static void putAttribute(long streamId, String key, String value) {
        // Starts a screen session, passing key and value in that order.
        com.velderex.receiver.airplay.AirPlayBridge.notifyScreenSessionStarted(streamId, key, value);
    }

    public static void pauseSession(long streamId) {
        // Ends the screen session for streamId.
        com.velderex.receiver.airplay.AirPlayBridge.notifyScreenSessionEnded(streamId);
    }

    public static void addAttribute(long streamId, String key, String value) {
        // Starts a photo session, passing key and value in that order.
        com.velderex.receiver.airplay.AirPlayBridge.notifyPhotoSessionStarted(streamId, key, value);
    }

    public static void resetSession(long streamId) {
        // Ends the photo session for streamId.
        com.velderex.receiver.airplay.AirPlayBridge.notifyPhotoSessionEnded(streamId);
    }

    /**
     * The single-letter native overloads differ only by parameter types. Native code must bind
     * each one through the signature-mangled JNI name or RegisterNatives, so changing a parameter
     * type here causes UnsatisfiedLinkError at the first call.
     */
    public static native int e(Context context, int width, int height);

    public static native void e(int mode);

    public static native void e(int width, int height);

    public static native void e(long handle);

    public static native void e(long streamId, int optionType, boolean value);

    public static native void e(long streamId, Surface surface);

    public static native void e(long streamId, boolean enableVideo, boolean enableAudio, boolean enablePhoto, boolean enableMirror,
            boolean enableSlideshow, boolean enableScreen, boolean enablePairing, boolean enableRemote, boolean debugMode);

    public static native void e(String name);

    public static native void e(boolean enabled);

    public static native void e(boolean debugMode, boolean enableFeatures, String serverName);

    public static native void e(byte[] key);

    public static void setProperty(long streamId, String key, String value) {
        // Shows a photo for streamId, using key and value as its string arguments.
        com.velderex.receiver.airplay.AirPlayBridge.notifyShowPhoto(streamId, key, value);
    }

    public static native double f();

    public static native void f(int level);

    public static native void f(String title);

    public static native void f(int[] codes);

    public static void finishSession(long streamId) {
        // Ends the slideshow session for streamId.
        com.velderex.receiver.airplay.AirPlayBridge.notifySlideshowSessionEnded(streamId);
    }

    public static native double g();

    public static void endSession() {
        // Fires the audio-session-started notification.
        com.velderex.receiver.airplay.AirPlayBridge.notifyAudioSessionStarted();
    }

    public static native int h();

    public static native void h(int status);

    public static native void h(long streamId, float speed);

    public static native void h(String password);

    public static native void h(boolean debugMode);

    public static void initPlayer() {
        // Fires the audio-session-ended notification.
        com.velderex.receiver.airplay.AirPlayBridge.notifyAudioSessionEnded();
    }

    public static native int i(int authType, byte[] sessionId, byte[] response);

    public static native String i();

    public static native void i(long streamId);

    public static native void i(boolean verbose);

    public static native void i(boolean flag1, boolean flag2, boolean flag3);

    public static native void ia(boolean mirror);

    public static native boolean ia();

    public static native void ib(String server);

    public static native void ib(boolean autoplay);

    public static native String ic(boolean b1, boolean b2);

    public static native void ic(int value);

    public static native void ic(boolean enabled);

    public static native boolean ic(long streamId);

    public static native boolean ic(String mimeType);

    public static native void id(boolean enabled);

    public static void setAttribute(long streamId, String key, String value) {
        // Starts a slideshow session, passing key and value in that order.
        com.velderex.receiver.airplay.AirPlayBridge.notifySlideshowSessionStarted(streamId, key, value);
    }

    public static native int j(Context context, int width);

    public static native void j();

    public static native void k();

    public static float getDuration(long streamId) {
        // Returns the session gain from getSessionGain.
        return com.velderex.receiver.airplay.AirPlayBridge.getSessionGain(streamId);
    }

    public static float getBufferLevel(long streamId) {
        // Returns the session offset from getSessionOffset.
        return com.velderex.receiver.airplay.AirPlayBridge.getSessionOffset(streamId);
    }

    public static void setDevice(String deviceName) {
        // deviceName is passed as the screen-record-started notification.
        com.velderex.receiver.airplay.AirPlayBridge.notifyScreenRecordStarted(deviceName);
    }
}
