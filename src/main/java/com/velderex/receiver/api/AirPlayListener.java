/*
 * Declares the callbacks that a receiver implementation uses to report AirPlay and Cast events to
 * the application. These cover session starts and ends for video, audio, screen, photo and
 * slideshow; playback commands such as play, volume, seek, rate and stop; passcode display; track
 * metadata; and Cast mirroring and media-shell app events. Most callbacks take the session ID,
 * which the application can pass back to the matching per-session methods of ReceiverControl. Only
 * three callbacks return a value. Two boolean ones accept or refuse a new session, and
 * onCastMirrorUseMediaCodec returns an int for a mirror session.
 */
package com.velderex.receiver.api;

public interface AirPlayListener {

    void onAirPlayVideoSessionStarted(long sessionID, String clientName, String clientVersion);

    void onAirPlayVideoSessionEnded(long sessionID);

    void onAirPlayAudioSessionStarted();

    void onAirPlayAudioSessionEnded();

    void onAirPlayPlayVideo(
            long sessionID, String contentId, float startPosition, String userAgent, String cookie);

    void onAirPlaySetVolume(long sessionID, float volume);

    void onAirPlaySeekPosition(long sessionID, float position);

    void onAirPlaySetRate(long sessionID, int rate);

    void onAirPlayStop(long sessionID);

    void onAirPlayShowPasscodeUI(String passcode);

    void onAirPlayHidePasscodeUI();

    void onAirPlayScreenSessionStarted(long sessionID, String clientName, String clientVersion);

    void onAirPlayScreenSessionEnded(long sessionID);

    void onAirPlayScreenVideoSize(
            long sessionID, int videoWidth, int videoHeight, int actualWidth, int actualHeight);

    void onAirTunesSetArtist(String artist);

    void onAirTunesSetTitle(String title);

    void onAirTunesSetAlbum(String album);

    void onAirTunesSetAlbumThumb(byte[] data);

    void onAirPlayShowPhoto(long sessionID, String path, String fileName);

    void onAirPlayPhotoSessionStarted(long sessionID, String clientName, String clientVersion);

    void onAirPlayPhotoSessionEnded(long sessionID);

    void onAirPlaySlideshowSessionStarted(long sessionID, String clientName, String clientVersion);

    void onAirPlaySlideshowSessionEnded(long sessionID);

    /**
     * The returned boolean answers whether an AirPlay client with this name and unique ID is
     * accepted.
     */
    boolean onAirPlaySessionAccept(String clientName, String uniqueID);

    /**
     * The returned boolean answers whether a Cast mirror session is accepted, before
     * onCastMirrorAppLaunched.
     */
    boolean onCastMirrorSessionAccept(long sessionID, String clientName, String clientVersion);

    void onCastMirrorAppLaunched(long sessionID, String clientName, String clientVersion);

    void onCastMirrorAppStop(long sessionID);

    void onCastMirrorSetVideoSize(long sessionID, int width, int height, int videoId);

    /**
     * Returns an int chosen per session rather than a boolean, so the implementation defines the
     * meaning of each value.
     */
    int onCastMirrorUseMediaCodec(long sessionID);

    void onCastMediaShellAppLaunched(
            long sessionID,
            String type,
            String networkId,
            String logEventUrl,
            String statusUrl);

    void onCastMediaShellAppStop(long sessionID, String stopType);
}
