/*
 * Declares receiver setup (callback, device name, media-shell support), starting and stopping
 * casting, and per-session calls keyed by a long id for surface, volume and closing.
 */
package com.quatalio.receiver.api;

import android.view.Surface;

/**
 * The receiver as AGCastServer drives it; AirReceiverAPI_Impl is the implementation.
 */
public interface AirReceiverAPI {
    void setSupportMediaShell(boolean enable);

    void setCallback(AirReceiverAPI_Callback callback);

    void setCastDeviceName(String deviceName);

    void setCastDisplay(long sessionId, Surface surface);

    void closeCastScreenSession(long sessionId);

    void setCastVolume(long sessionId, float volume);

    void startCast();

    void stopCast();
}
