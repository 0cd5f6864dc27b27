/*
 * Event carrying the title, album and artist strings for a content id. Each field starts null, and
 * each setter stores its value unchanged.
 */
package com.quatalio.astros_server.fragment.event;

import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.event.BaseEvent;

public class APTrackInfoEvent extends BaseEvent {
    public String title;
    public String album;
    public String artist;

    public APTrackInfoEvent(ContentId contentId) {
        super(contentId);
    }

    public String album() {
        return album;
    }

    public String artist() {
        return artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String title() {
        return title;
    }
}
