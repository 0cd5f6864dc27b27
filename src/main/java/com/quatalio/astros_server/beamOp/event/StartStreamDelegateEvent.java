/*
 * Adds nothing to StreamPositionEvent, so it carries the same position and ConditionVariable under
 * its own type.
 */
package com.quatalio.astros_server.beamOp.event;

import com.quatalio.astros_server.beamOp.ContentId;

public class StartStreamDelegateEvent extends StreamPositionEvent {
    public StartStreamDelegateEvent(ContentId contentId) {
        super(contentId);
    }
}
