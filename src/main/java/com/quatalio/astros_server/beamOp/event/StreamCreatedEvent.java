/*
 * Event describing a newly created stream: a name, a stream name, an app version and an audio
 * support flag on top of the BaseEvent fields.
 */
package com.quatalio.astros_server.beamOp.event;

import com.quatalio.astros_server.beamOp.ContentId;

public class StreamCreatedEvent extends BaseEvent {
    /**
     * The String fields stay null and audioSupported stays false until their setters run;
     * setIsAudioSupported writes audioSupported, which isAudioSupported reads back.
     */
    public String name;
    public String streamName;
    public String appVersion;
    public boolean audioSupported;

    public String appVersion() {
        return appVersion;
    }
    public boolean isAudioSupported() {
        return audioSupported;
    }
    public String name() {
        return name;
    }
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
    public void setIsAudioSupported(boolean audioSupported) {
        this.audioSupported = audioSupported;
    }
    public void setName(String name) {
        this.name = name;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String streamName() {
        return streamName;
    }

    public StreamCreatedEvent(ContentId contentId) {
        super(contentId);
    }
}
