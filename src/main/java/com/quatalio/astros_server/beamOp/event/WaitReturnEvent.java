/*
 * Stands alone rather than extending BaseEvent, pairing a ContentId with a result that starts at
 * -1 and a ConditionVariable that starts closed, so one thread can block on cv() until another
 * opens it.
 */
package com.quatalio.astros_server.beamOp.event;

import android.os.ConditionVariable;

import com.quatalio.astros_server.beamOp.ContentId;

public class WaitReturnEvent {
    public ContentId contentId;
    public int result = -1;
    public ConditionVariable conditionVariable = new ConditionVariable();

    public ContentId contentId() {
        return contentId;
    }
    public ConditionVariable cv() {
        return conditionVariable;
    }
    public int result() {
        return result;
    }
    public void setResult(int result) {
        this.result = result;
    }

    public WaitReturnEvent(ContentId contentId) {
        this.contentId = contentId;
    }
    /**
     * Leaves contentId null, for waits that are not tied to a content.
     */
    public WaitReturnEvent() {
    }
}
