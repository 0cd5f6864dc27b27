/*
 * Stands alone rather than extending BaseEvent: it pairs a ContentId given at construction with a
 * data string that stays null until setData is called.
 */
package com.quatalio.astros_server.beamOp.event;

import com.quatalio.astros_server.beamOp.ContentId;

public class ASDebugEvent {
    public ContentId contentId;
    public String data;

    public ContentId contentId() {
        return contentId;
    }
    public String data() {
        return data;
    }

    public ASDebugEvent(ContentId contentId) {
        this.contentId = contentId;
    }

    public void setData(String data) {
        this.data = data;
    }
}
