/*
 * Defines the control surface the application uses to configure and drive the receiver. It covers
 * service setup (name, password, features, enable), listener registration, per-session volume,
 * seek, surface and mirror-state commands, and queries for playback position and duration. State
 * and mode values are plain int constants passed to setMirrorState and setCastMode.
 */
package com.velderex.receiver.api;

import android.view.Surface;

public interface ReceiverControl {

    /**
     * Values for the state argument of setMirrorState; STATE_UNKNOWN is the only negative one.
     */
    int STATE_UNKNOWN = -1;
    int STATE_IDLE = 0;
    int STATE_ACTIVE = 1;
    int STATE_PAUSED = 2;

    /**
     * Values for setCastMode; MODE_NONE is 0.
     */
    int MODE_NONE = 0;
    int MODE_MIRROR = 1;
    int MODE_VIDEO = 2;
    int MODE_AUDIO = 3;

    void setFeatures(boolean supports1080p, boolean supportsAudio, boolean multiScreenCast);
    void setServiceName(String name);
    void setPassword(String password);
    void setSupportMediaShell(boolean on);
    void setEnabled(boolean enabled);
    void setRotation(int rotation);
    boolean isSupported(String mimeType);

    void setListener(AirPlayListener listener);
    void setVolume(long session, float value);
    void setMuted(boolean muted);

    void setCastDeviceName(String deviceName);
    void setCastDisplay(long session, Surface surface);
    void setBrightness(long session, float value);
    void setTitle(String value);
    void setPlaybackRate(long session, float rate);
    void setCastMode(int mode);
    void prepare();
    void reset();
    void disconnect();

    void setMirrorState(long session, int state, boolean force);
    void attachSurface(long session, Surface surface);
    void setCastVolume(long session, float value);
    void seekPosition(long session, float position);
    void stopCast();
    void stopSession(long session);
    double getPosition();
    double getDuration();
    void startCast();
    void closeCastScreenSession(long session);
    void pause();
}
