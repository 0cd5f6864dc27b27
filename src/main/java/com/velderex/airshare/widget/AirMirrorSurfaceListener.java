package com.velderex.airshare.widget;

import android.view.Surface;

/**
 * The one listener a mirror view passes its surface's creation and destruction on to.
 */
public interface AirMirrorSurfaceListener {
    void onSurfaceCreated(Surface surface);

    void onSurfaceDestroyed();
}
