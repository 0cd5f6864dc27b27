/*
 * Event adding a layout position, 0 by default, and a ConditionVariable to the BaseEvent fields;
 * the variable starts closed, so cv().block() waits until some thread opens it.
 */
package com.quatalio.astros_server.beamOp.event;

import android.os.ConditionVariable;

import com.quatalio.astros_server.beamOp.ContentId;

public class StreamPositionEvent extends BaseEvent {
    public int position = 0;
    public ConditionVariable conditionVariable = new ConditionVariable();

    public ConditionVariable cv() {
        return conditionVariable;
    }
    public int position() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }

    public StreamPositionEvent(ContentId contentId) {
        super(contentId);
    }
}
