/*
 * Sits between the app and the AirplayBridge class. Most static methods pass settings and queries
 * straight to AirplayBridge. The notify methods, startVideoSession, removeSession and
 * setSessionVolume relay events to the single registered AirPlayListener. A list of SessionState
 * objects, guarded by locking on the list itself, keeps per-session gain, level, volume and
 * offset, and in its getters and setters a sessionId of 0 matches any entry. Entries are added
 * only by startVideoSession, so values set for an id that was never started are dropped.
 */
package com.velderex.receiver.airplay;

import android.content.Context;
import android.view.Surface;

import app.nativebridge.AirplayBridge;

import java.util.ArrayList;

public class AirPlayBridge {
    /**
     * The single receiver of every callback. Each relay method reads it once into a local, so a
     * change between the null check and the call cannot cause a NullPointerException.
     */
    public static AirPlayListener listener;
    /**
     * Every method here reads or changes this list only inside synchronized (sessions). Duplicate
     * ids are allowed: setters change every matching entry, while getters and removeSession act on
     * the first one.
     */
    public static ArrayList sessions = new ArrayList();
    public static final int SUPPORT_NONE = 0;
    public static final int SUPPORT_HTTP_LIVE_STREAM = 1;
    public static final int SUPPORT_SUBTITLES = 2;
    /**
     * State codes taken by setPlaybackState. Only STATE_STOPPED and STATE_ENDED trigger local
     * resets there; the other codes are forwarded with nothing changed.
     */
    public static final int STATE_STOPPED = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_ENDED = 3;

    /**
     * The callbacks run on whichever thread called the relay method, so implementations must do
     * their own thread switching.
     */
    public interface AirPlayListener {
        void onAirPlayAudioSessionEnded();
        void onAirPlayAudioSessionStarted();
        void onAirPlayHidePasscodeUI();
        void onAirPlayPhotoSessionEnded(long sessionId);
        void onAirPlayPhotoSessionStarted(long sessionId, String first, String second);
        void onAirPlayPlayVideo(long sessionId, String url, float position, String first, String second);
        void onAirPlayScreenRecordEnded(boolean success, String text);
        void onAirPlayScreenRecordStarted(String text);
        void onAirPlayScreenSessionEnded(long sessionId);
        void onAirPlayScreenSessionStarted(long sessionId, String first, String second);
        void onAirPlayScreenVideoSize(long sessionId, int x, int y, int width, int height);
        boolean onAirPlaySessionAccept(String first, String second);
        void onAirPlaySeekPosition(long sessionId, float position);
        void onAirPlaySetRate(long sessionId, int rate);
        void onAirPlaySetVolume(long sessionId, float volume);
        void onAirPlayShowPasscodeUI(String passcode);
        void onAirPlayShowPhoto(long sessionId, String first, String second);
        void onAirPlaySlideshowSessionEnded(long sessionId);
        void onAirPlaySlideshowSessionStarted(long sessionId, String first, String second);
        void onAirPlayStop(long sessionId);
        void onAirPlayVideoSessionEnded(long sessionId);
        void onAirPlayVideoSessionStarted(long sessionId, String first, String second);
        void onAirTunesSetAlbum(String album);
        void onAirTunesSetAlbumThumb(byte[] data);
        void onAirTunesSetArtist(String artist);
        void onAirTunesSetTitle(String title);
    }

    /**
     * The field defaults match what getSessionGain, getSessionVolume and getSessionOffset return
     * when no entry matches. A freshly started session therefore reads the same as a missing one.
     */
    public static class SessionState {
        public float gain = 0.0f;
        public float level = 0.0f;
        public long sessionId = 0;
        public float volume = 1.0f;
        public float offset = 0.0f;

        public SessionState() {
        }
    }

    public static boolean checkPasscode(String passcode) {
        return AirplayBridge.ic(passcode);
    }

    /**
     * This method and the wrappers below, up to findFreePortInRange, forward their arguments
     * unchanged to AirplayBridge overloads and add no checks. setPlaybackState is the only one
     * that also touches local state.
     */
    public static void stopSession(long sessionId) {
        AirplayBridge.e(sessionId);
    }

    public static int getAudioLatency() {
        return AirplayBridge.h();
    }

    public static double getAudioPosition() {
        return AirplayBridge.f();
    }

    public static double getAudioDuration() {
        return AirplayBridge.g();
    }

    public static boolean isRunning() {
        return AirplayBridge.ia();
    }

    public static void setFlags(boolean first, boolean second, boolean third) {
        AirplayBridge.i(first, second, third);
    }

    public static boolean isSessionActive(long sessionId) {
        return AirplayBridge.ic(sessionId);
    }

    public static void setDeviceName(String name) {
        AirplayBridge.e(name);
    }

    public static void setCacheDir(String path) {
        AirplayBridge.f(path);
    }

    public static void setActiveSession(long sessionId) {
        AirplayBridge.i(sessionId);
    }

    public static void setPasscode(String passcode) {
        AirplayBridge.h(passcode);
    }

    public static void setModelName(String model) {
        AirplayBridge.ib(model);
    }

    public static void stopAirTunes() {
        AirplayBridge.j();
    }

    public static void stopAirPlay() {
        AirplayBridge.k();
    }

    public static String getVersion() {
        return AirplayBridge.i();
    }

    public static void setAudioEnabled(boolean enabled) {
        AirplayBridge.e(enabled);
    }

    public static void setVideoEnabled(boolean enabled) {
        AirplayBridge.h(enabled);
    }

    public static int processBuffer(int mode, byte[] input, byte[] output) {
        return AirplayBridge.i(mode, input, output);
    }

    public static void setScreenEnabled(boolean enabled) {
        AirplayBridge.i(enabled);
    }

    public static void setAirTunesEnabled(boolean enabled) {
        AirplayBridge.ia(enabled);
    }

    public static void setPhotoEnabled(boolean enabled) {
        AirplayBridge.ib(enabled);
    }

    public static void getAirPlayPorts(int[] ports) {
        AirplayBridge.f(ports);
    }

    public static void setLoggingEnabled(boolean enabled) {
        AirplayBridge.ic(enabled);
    }

    public static void setRetryCount(int count) {
        AirplayBridge.e(count);
    }

    public static void setBufferSize(int size) {
        AirplayBridge.f(size);
    }

    public static String getServiceInfo(boolean first, boolean second) {
        return AirplayBridge.ic(first, second);
    }

    public static void setEncryptionKey(byte[] key) {
        AirplayBridge.e(key);
    }

    public static void seekTo(long sessionId, float position) {
        AirplayBridge.h(sessionId, position);
    }

    public static void setSessionCapabilities(long sessionId, boolean option1, boolean option2, boolean option3,
            boolean option4, boolean option5, boolean option6, boolean option7, boolean option8, boolean option9) {
        AirplayBridge.e(sessionId, option1, option2, option3, option4, option5, option6, option7,
                option8, option9);
    }

    public static void setLogLevel(int level) {
        AirplayBridge.h(level);
    }

    // Ending or stopping a session clears its stored gain and level; stopping also clears the offset.
    public static void setPlaybackState(long sessionId, int state, boolean flag) {
        // The resets happen before forwarding, and a sessionId of 0 clears every stored entry.
        // Example: state -1 for id 5 zeroes the offset, gain and level of each entry with id 5,
        // then forwards (5, -1, flag). State 3 does the same but keeps the offset.
        if (state == STATE_STOPPED) {
            setSessionOffset(sessionId, 0.0f);
        }
        if (state == STATE_ENDED || state == STATE_STOPPED) {
            setSessionGain(sessionId, 0.0f);
            setSessionLevel(sessionId, 0.0f);
        }
        AirplayBridge.e(sessionId, state, flag);
    }

    public static void setPasswordEnabled(boolean enabled) {
        AirplayBridge.id(enabled);
    }

    public static void setSurface(long sessionId, Surface surface) {
        AirplayBridge.e(sessionId, surface);
    }

    public static void setVideoQuality(int quality) {
        AirplayBridge.ic(quality);
    }

    public static void setScreenRecord(boolean first, boolean second, String path) {
        AirplayBridge.e(first, second, path);
    }

    public static void setScreenSize(int width, int height) {
        AirplayBridge.e(width, height);
    }

    public static int findFreePort(Context context, int port) {
        return AirplayBridge.j(context, port);
    }

    public static int findFreePortInRange(Context context, int start, int end) {
        return AirplayBridge.e(context, start, end);
    }

    // Reads the matching session's level but always reports the fixed value 0.5.
    public static float getSessionLevel(long sessionId) {
        synchronized (sessions) {
            int i = 0;
            while (i < sessions.size()) {
                SessionState ss = (SessionState) sessions.get(i);
                if (sessionId == 0 || ss.sessionId == sessionId) {
                    float level = ss.level;
                    break;
                }
                i++;
            }
            return 0.5f;
        }
    }

    /**
     * Unlike the getters, the loop does not stop at the first match, so every entry with the id is
     * updated. Id 0 updates all entries, and nothing changes when no entry matches.
     */
    public static void setSessionLevel(long sessionId, float level) {
        synchronized (sessions) {
            int i = 0;
            while (i < sessions.size()) {
                SessionState ss = (SessionState) sessions.get(i);
                if (sessionId == 0 || ss.sessionId == sessionId) {
                    ss.level = level;
                }
                i++;
            }
        }
    }

    /**
     * The listener is told after the lock is released, so other threads waiting on sessions are
     * not blocked during the callback. It is told even when no entry matched, with sessionId
     * passed as given, so 0 stays 0.
     */
    public static void setSessionVolume(long sessionId, float volume) {
        synchronized (sessions) {
            int i = 0;
            while (i < sessions.size()) {
                SessionState ss = (SessionState) sessions.get(i);
                if (sessionId == 0 || ss.sessionId == sessionId) {
                    ss.volume = volume;
                }
                i++;
            }
        }
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlaySetVolume(sessionId, volume);
        }
    }

    /**
     * Returns the first match in insertion order, so id 0 reads the oldest entry. Example: with
     * entries 4 (volume 0.3) and 9 (volume 0.8), id 0 gives 0.3, id 9 gives 0.8, and id 2 gives
     * the default 1.0.
     */
    public static float getSessionVolume(long sessionId) {
        synchronized (sessions) {
            int i = 0;
            while (i < sessions.size()) {
                SessionState ss = (SessionState) sessions.get(i);
                if (sessionId == 0 || ss.sessionId == sessionId) {
                    return ss.volume;
                }
                i++;
            }
            return 1.0f;
        }
    }

    /**
     * Same first-match lookup as getSessionVolume, falling back to 0.0 when the list is empty or
     * no id matches.
     */
    public static float getSessionGain(long sessionId) {
        synchronized (sessions) {
            int i = 0;
            while (i < sessions.size()) {
                SessionState ss = (SessionState) sessions.get(i);
                if (sessionId == 0 || ss.sessionId == sessionId) {
                    return ss.gain;
                }
                i++;
            }
            return 0.0f;
        }
    }

    /**
     * Same first-match lookup, with 0.0 as the fallback. After setPlaybackState with
     * STATE_STOPPED, the stopped entry reads 0.0 here.
     */
    public static float getSessionOffset(long sessionId) {
        synchronized (sessions) {
            int i = 0;
            while (i < sessions.size()) {
                SessionState ss = (SessionState) sessions.get(i);
                if (sessionId == 0 || ss.sessionId == sessionId) {
                    return ss.offset;
                }
                i++;
            }
            return 0.0f;
        }
    }

    /**
     * Updates every matching entry; id 0 sets the gain on all of them.
     */
    public static void setSessionGain(long sessionId, float gain) {
        synchronized (sessions) {
            int i = 0;
            while (i < sessions.size()) {
                SessionState ss = (SessionState) sessions.get(i);
                if (sessionId == 0 || ss.sessionId == sessionId) {
                    ss.gain = gain;
                }
                i++;
            }
        }
    }

    /**
     * Updates every matching entry; id 0 sets the offset on all of them.
     */
    public static void setSessionOffset(long sessionId, float offset) {
        synchronized (sessions) {
            int i = 0;
            while (i < sessions.size()) {
                SessionState ss = (SessionState) sessions.get(i);
                if (sessionId == 0 || ss.sessionId == sessionId) {
                    ss.offset = offset;
                }
                i++;
            }
        }
    }

    /**
     * Adds a fresh entry without checking for an existing one, so starting the same id twice
     * leaves two entries. The listener is told after the lock is released.
     */
    public static void startVideoSession(long sessionId, String first, String second) {
        synchronized (sessions) {
            SessionState ss = new SessionState();
            ss.sessionId = sessionId;
            sessions.add(ss);
        }
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlayVideoSessionStarted(sessionId, first, second);
        }
    }

    /**
     * Removes only the first entry whose id matches exactly; 0 matches nothing special here. After
     * two starts of id 7, one call leaves one entry behind. The ended callback fires even when
     * nothing was removed.
     */
    public static void removeSession(long sessionId) {
        synchronized (sessions) {
            for (int i = 0; i < sessions.size(); i++) {
                if (((SessionState) sessions.get(i)).sessionId == sessionId) {
                    sessions.remove(i);
                    break;
                }
            }
        }
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlayVideoSessionEnded(sessionId);
        }
    }

    /**
     * With no listener set, every session is accepted; otherwise the listener's answer is returned
     * as is.
     */
    public static boolean acceptSession(String first, String second) {
        AirPlayListener current = listener;
        if (current != null) {
            return current.onAirPlaySessionAccept(first, second);
        }
        return true;
    }

    /**
     * This and the notify methods below pass their arguments unchanged to the matching listener
     * callback, keep no state, and do nothing while listener is null.
     */
    public static void notifyPlayVideo(long sessionId, String url, float position, String first, String second) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlayPlayVideo(sessionId, url, position, first, second);
        }
    }

    public static void notifySeekPosition(long sessionId, float position) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlaySeekPosition(sessionId, position);
        }
    }

    public static void notifySetRate(long sessionId, int rate) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlaySetRate(sessionId, rate);
        }
    }

    public static void notifyAlbumChanged(String album) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirTunesSetAlbum(album);
        }
    }

    public static void notifyArtistChanged(String artist) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirTunesSetArtist(artist);
        }
    }

    public static void notifyTitleChanged(String title) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirTunesSetTitle(title);
        }
    }

    public static void notifyAlbumThumb(byte[] data) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirTunesSetAlbumThumb(data);
        }
    }

    public static void notifyShowPasscodeUI(String passcode) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlayShowPasscodeUI(passcode);
        }
    }

    public static void notifyHidePasscodeUI() {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlayHidePasscodeUI();
        }
    }

    /**
     * Leaves sessions untouched; dropping the stored entry happens only through removeSession.
     */
    public static void notifyStop(long sessionId) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlayStop(sessionId);
        }
    }

    public static void notifyAudioSessionStarted() {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlayAudioSessionStarted();
        }
    }

    public static void notifyAudioSessionEnded() {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlayAudioSessionEnded();
        }
    }

    /**
     * Screen, photo and slideshow sessions are never added to sessions. The per-session values
     * therefore exist only for ids started through startVideoSession.
     */
    public static void notifyScreenSessionStarted(long sessionId, String first, String second) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlayScreenSessionStarted(sessionId, first, second);
        }
    }

    public static void notifyScreenSessionEnded(long sessionId) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlayScreenSessionEnded(sessionId);
        }
    }

    public static void notifyScreenVideoSize(long sessionId, int x, int y, int width, int height) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlayScreenVideoSize(sessionId, x, y, width, height);
        }
    }

    public static void notifyScreenRecordStarted(String text) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlayScreenRecordStarted(text);
        }
    }

    public static void notifyScreenRecordEnded(boolean success, String text) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlayScreenRecordEnded(success, text);
        }
    }

    public static void notifyPhotoSessionStarted(long sessionId, String first, String second) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlayPhotoSessionStarted(sessionId, first, second);
        }
    }

    public static void notifyShowPhoto(long sessionId, String first, String second) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlayShowPhoto(sessionId, first, second);
        }
    }

    public static void notifyPhotoSessionEnded(long sessionId) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlayPhotoSessionEnded(sessionId);
        }
    }

    public static void notifySlideshowSessionStarted(long sessionId, String first, String second) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlaySlideshowSessionStarted(sessionId, first, second);
        }
    }

    public static void notifySlideshowSessionEnded(long sessionId) {
        AirPlayListener current = listener;
        if (current != null) {
            current.onAirPlaySlideshowSessionEnded(sessionId);
        }
    }
}
