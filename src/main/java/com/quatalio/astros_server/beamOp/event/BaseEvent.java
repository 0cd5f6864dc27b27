/*
 * Holds the fields every stream event shares: a ContentId or a uid, the client address, a result
 * code and several type codes, each with a plain getter and setter. Subclasses add their own data
 * and call one of the two constructors.
 */
package com.quatalio.astros_server.beamOp.event;

import com.quatalio.astros_server.beamOp.ContentId;
import com.quatalio.astros_server.beamOp.Stream;

/**
 * 공통부
 */
public class BaseEvent {
    public ContentId contentId;
    public String uid = "";
    public String ip = "0.0.0.0";
    public int result = -1;
    public boolean clientRequest = false;
    /**
     * These ints hold ordinal() values of the Stream enums and start at each enum's UNKNOWN
     * constant, so they are compared against X.ordinal() values, as BrowserSharingServer passes
     * them, and shift if those enum constants are reordered.
     */
    public int streamType = Stream.StreamType.ST_UNKNOWN.ordinal();
    public int appType = Stream.AppType.AT_UNKNOWN.ordinal();
    public int ptType = Stream.ProtocolType.PT_UNKNOWN.ordinal();
    public int shareType = Stream.ShareType.ST_UNKNOWN.ordinal();
    public int osType = Stream.OSType.OT_UNKNOWN.ordinal();
    public int remoteViewStreamSize = 0;

    /**
     * Sets only the ContentId and leaves uid at its default; the String constructor instead leaves
     * contentId null, so a reader has to know which identity this event was built with.
     */
    public BaseEvent(ContentId contentId) {
        this.contentId = contentId;
    }
    public BaseEvent(String uid) {
        this.uid = uid;
    }

    public String UID() {
        return uid;
    }

    public int appType() {
        return appType;
    }

    public ContentId contentId() {
        return contentId;
    }
    public String ip() {
        return ip;
    }
    public boolean isClientRequest () {
        return clientRequest;
    }
    public int osType() {
        return osType;
    }
    public int ptType() {
        return ptType;
    }
    public int remoteViewStreamSize() {
        return remoteViewStreamSize;
    }
    public int result() {
        return result;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }
    public void setClientRequest(boolean value) {
        clientRequest = value;
    }
    public void setIp(String ip) {
        this.ip = ip;
    }
    public void setOsType(int osType) {
        this.osType = osType;
    }
    public void setPtType(int ptType) {
        this.ptType = ptType;
    }
    public void setRemoteViewStreamSize(int remoteViewStreamSize) {
        this.remoteViewStreamSize = remoteViewStreamSize;
    }
    public void setResult(int result) {
        this.result = result;
    }
    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
    public int shareType() {
        return shareType;
    }
    public int streamType() {
        return streamType;
    }
}
