package com.quatalio.receiver.api;

/**
 * The receiver's Cast events, as AirReceiverAPI_Impl passes them on; AirReceiverAPI_Callback_Impl
 * turns them into EventBus events.
 */
public interface AirReceiverAPI_Callback {
    boolean onCastMirrorSessionAccept(long sessionId, String deviceId, String clientName);

    void onCastMirrorSetVideoSize(long sessionId, int width, int height, int angle);

    int onCastMirrorUseMediaCodec(long sessionId);

    void onCastMirrorAppLaunched(long sessionId, String deviceId, String clientName);

    void onCastMirrorAppStop(long sessionId);

    void onCastMediaShellAppLaunched(long sessionId, String packageName, String appName, String appData, String customData);

    void onCastMediaShellAppStop(long sessionId, String packageName);
}
