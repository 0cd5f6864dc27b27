/*
 * Event carrying cover art bytes for a content id, with the byte count stored separately from the
 * array.
 */
package com.quatalio.astros_server.fragment.event;

import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.event.BaseEvent;

public class APCoverArtEvent extends BaseEvent {
    public byte[] imageData;
    public int imageDataSize;

    public APCoverArtEvent(ContentId contentId) {
        super(contentId);
    }

    public byte[] data() {
        return this.imageData;
    }

    public int dataSize() {
        return imageDataSize;
    }

    public void setData(byte[] data) {
        this.imageData = data;
    }

    /**
     * The size is kept exactly as given and is never checked against data.length.
     */
    public void setDataSize(int size) {
        this.imageDataSize = size;
    }
}
