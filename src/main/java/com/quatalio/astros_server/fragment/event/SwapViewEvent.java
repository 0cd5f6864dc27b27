/*
 * Event describing a view swap: the base content id is the source and toContentId is the target.
 * Each one is read back as its csid.
 */
package com.quatalio.astros_server.fragment.event;

import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.event.BaseEvent;

public class SwapViewEvent extends BaseEvent {
    public ContentId toContentId = null;

    public SwapViewEvent(ContentId contentId) {
        super(contentId);
    }

    public String fromCSId() {
        return this.contentId().csid();
    }

    public void setToContentId(ContentId contentId) {
        this.toContentId = contentId;
    }

    /**
     * Requires setToContentId to be called first, because toContentId starts null.
     */
    public String toCSId() {
        return this.toContentId.csid();
    }
}
