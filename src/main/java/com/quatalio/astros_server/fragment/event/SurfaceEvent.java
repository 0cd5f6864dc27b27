/*
 * Event pairing a content id with a rendering Surface and an integer layout position code.
 */
package com.quatalio.astros_server.fragment.event;

import android.view.Surface;

import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.Stream;
import com.quatalio.astros_server.beamOp.event.BaseEvent;

public class SurfaceEvent extends BaseEvent {
    /**
     * Defaults to the integer value of the auto layout position from Stream, so an event that
     * never sets a position uses auto.
     */
    public int layoutPosition = Stream.StreamLayoutPosition.eStreamLayoutPositionAuto.value();
    /**
     * Stays null until setSurface is called.
     */
    public Surface surface = null;

    public SurfaceEvent(ContentId contentId) {
        super(contentId);
    }

    public int layoutPosition() {
        return this.layoutPosition;
    }

    public void setLayoutPosition(int layoutPosition) {
        this.layoutPosition = layoutPosition;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public Surface surface() {
        return this.surface;
    }
}
