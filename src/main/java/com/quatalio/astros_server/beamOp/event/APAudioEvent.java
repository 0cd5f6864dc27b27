/*
 * Event that adds a mute flag to the common BaseEvent fields, with a getter and setter, and is
 * created from a ContentId.
 */
package com.quatalio.astros_server.beamOp.event;

import com.quatalio.astros_server.beamOp.ContentId;

public class APAudioEvent extends BaseEvent {
    public boolean mute;

    public boolean ismMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public APAudioEvent(ContentId contentId) {
        super(contentId);
    }
}
