/*
 * Event for a client that has logged in, adding its name, null until setName runs, to the
 * BaseEvent fields keyed by a ContentId.
 */
package com.quatalio.astros_server.beamOp.event;

import com.quatalio.astros_server.beamOp.ContentId;

public class ClientLoggedInEvent extends BaseEvent {
    public String name;

    public String name() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public ClientLoggedInEvent(ContentId contentId) {
        super(contentId);
    }
}
