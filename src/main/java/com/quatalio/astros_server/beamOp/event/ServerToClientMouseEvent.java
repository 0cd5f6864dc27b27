/*
 * Event that wraps an Android MotionEvent with an int flags value on top of the BaseEvent fields;
 * both are set after construction, and motionEvent stays null until setMotionEvent runs.
 */
package com.quatalio.astros_server.beamOp.event;

import android.view.MotionEvent;

import com.quatalio.astros_server.beamOp.ContentId;

public class ServerToClientMouseEvent extends BaseEvent {
    public MotionEvent motionEvent;
    public int flags;

    public ServerToClientMouseEvent(ContentId contentId) {
        super(contentId);
    }

    public int flags() {
        return flags;
    }
    public MotionEvent motionEvent() {
        return motionEvent;
    }
    public void setFlags(int flags) {
        this.flags = flags;
    }
    public void setMotionEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }
}
