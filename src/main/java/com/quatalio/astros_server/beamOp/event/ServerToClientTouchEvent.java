/*
 * Event that wraps an Android MotionEvent together with an offset point and a resolution rectangle
 * on top of the BaseEvent fields.
 */
package com.quatalio.astros_server.beamOp.event;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.quatalio.astros_server.beamOp.ContentId;

public class ServerToClientTouchEvent extends BaseEvent {
    public MotionEvent motionEvent;
    /**
     * setOffset changes this Point in place, so a Point obtained earlier from offset() sees later
     * offsets.
     */
    public Point offset = new Point(0, 0);
    public Rect resolution = new Rect(0, 0, 0, 0);

    public ServerToClientTouchEvent(ContentId contentId) {
        super(contentId);
    }

    public int height() {
        return resolution.height();
    }
    public MotionEvent motionEvent() {
        return motionEvent;
    }
    public Point offset() {
        return offset;
    }
    public void setMotionEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }
    public void setOffset(int x, int y) {
        offset.x = x;
        offset.y = y;
    }
    /**
     * The rectangle is anchored at the origin, so width() and height() return exactly the values
     * given here, e.g. 1920 and 1080.
     */
    public void setResolution(int width, int height) {
        resolution.set(0, 0, width, height);
    }
    public int width() {
        return resolution.width();
    }
}
