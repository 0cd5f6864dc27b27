/*
 * Event reporting a new video width and height on top of the BaseEvent fields; both start at 0 and
 * setResolution sets them together.
 */
package com.quatalio.astros_server.beamOp.event;

import com.quatalio.astros_server.beamOp.ContentId;

public class VideoFormatChangedEvent extends BaseEvent {
    public int width = 0;
    public int height = 0;

    public int height() {
        return height;
    }
    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
    public int width() {
        return width;
    }

    public VideoFormatChangedEvent(ContentId contentId) {
        super(contentId);
    }
}
