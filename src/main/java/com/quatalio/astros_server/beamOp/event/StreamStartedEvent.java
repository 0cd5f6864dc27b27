/*
 * Event for a started stream, adding a name and a layout position to the BaseEvent fields; name is
 * null and layoutPosition 0 until their setters run.
 */
package com.quatalio.astros_server.beamOp.event;

import com.quatalio.astros_server.beamOp.ContentId;

public class StreamStartedEvent extends BaseEvent {
    public String name;
    public int layoutPosition;

    public StreamStartedEvent(ContentId contentId) {
        super(contentId);
    }

    public int layoutPosition() {
        return layoutPosition;
    }

    public String name() {
        return name;
    }

    public void setLayoutPosition(int layoutPosition) {
        this.layoutPosition = layoutPosition;
    }

    public void setName(String name) {
        this.name = name;
    }
}
