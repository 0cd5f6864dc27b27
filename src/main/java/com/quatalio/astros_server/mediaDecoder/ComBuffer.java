/*
 * Holds a byte array with a count of valid bytes, a capacity, a timestamp and a level counter, so
 * one object can carry a filled chunk of data and its time between the code that fills it and the
 * code that reads it. All fields are public and plain: no method checks len or cap against the
 * array's real size.
 */
package com.quatalio.astros_server.mediaDecoder;

public class ComBuffer {
    public byte[] buffer;
    public int len;
    public int cap;
    public long ts;
    public int level;

    public ComBuffer(int cap) {
        buffer = new byte[cap];
        this.len = 0;
        this.cap = cap;
        this.ts = 0;
        this.level = 0;
    }

    /**
     * Here cap equals len rather than buffer.length, so a wrapped array reports only its filled
     * part as capacity, e.g. a 4096-byte array with len 1200 gives cap 1200.
     */
    public ComBuffer(byte[] buffer, int len, long ts) {
        this.buffer = buffer;
        this.len = len;
        this.cap = len;
        this.ts = ts;
        this.level = 0;
    }

    public ComBuffer(byte[] buffer) {
        this.buffer = buffer;
        this.len = buffer.length;
        this.cap = buffer.length;
        this.ts = 0;
        this.level = 0;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getCap() {
        return cap;
    }

    public int getLen() {
        return len;
    }

    public int getLevel() {
        return level;
    }

    public long getTs() {
        return ts;
    }

    /**
     * Only ever counts up; reset is the one way back to zero.
     */
    public void incLevel() {
        this.level++;
    }

    /**
     * Keeps the array and cap, so the same storage can be refilled without a new allocation.
     */
    public void reset() {
        this.len = 0;
        this.ts = 0;
        this.level = 0;
    }


    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public void setCap(int cap) {
        this.cap = cap;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        return "ComBuffer{" +
                ", len=" + len +
                ", cap=" + cap +
                ", ts=" + ts +
                '}';
    }
}
