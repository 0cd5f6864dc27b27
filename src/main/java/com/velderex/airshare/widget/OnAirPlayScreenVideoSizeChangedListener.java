package com.velderex.airshare.widget;

/**
 * Told the mirrored video's size and rotation, as AirMirrorSurfaceView and AirMirrorTextureView
 * size themselves by it.
 */
public interface OnAirPlayScreenVideoSizeChangedListener {
    void onAirPlayScreenVideoSize(int width, int height, int rotation);
}
