/*
 * Event carrying a width and height plus a position among a number of views on top of the
 * BaseEvent fields; all four start at 0.
 */
package com.quatalio.astros_server.beamOp.event;

import com.quatalio.astros_server.beamOp.ContentId;

public class ModChangeResolutionEvent extends BaseEvent {
    public int width = 0;
    public int height = 0;
    public int position = 0;
    public int numberOfViews = 0;

    public int height() {
        return height;
    }
    public int numberOfViews() {
        return numberOfViews;
    }
    public int position() {
        return position;
    }
    /**
     * Position and view count are always written together here, just as setResolution writes width
     * and height together.
     */
    public void setPosition(int position, int numberOfViews) {
        this.position = position;
        this.numberOfViews = numberOfViews;
    }
    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
    public int width() {
        return width;
    }

    public ModChangeResolutionEvent(ContentId contentId) {
        super(contentId);
    }
}
