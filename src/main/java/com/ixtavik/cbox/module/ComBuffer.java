/*
 * A byte array plus metadata that ComBufferPool hands out and takes back. len is the used byte
 * count, cap is the array size used to match requests, and ts is a timestamp. codecParaIdx is an
 * index that defaults to -1, and level counts the idle checks survived while pooled.
 */
package com.ixtavik.cbox.module;

public class ComBuffer {
    public byte[] buffer;
    public int len;
    public int cap;
    public long ts;
    public int codecParaIdx;
    public int level;


    /**
     * Wraps an existing array holding len valid bytes, so cap is set to len, not to buffer.length.
     */
    public ComBuffer(byte[] buffer, int len, long ts) {
        this.buffer = buffer;
        this.len = len;
        this.cap = len;
        this.ts = ts;
        this.level = 0;
        this.codecParaIdx = -1;
    }

    /**
     * Allocates cap bytes with len 0, ready to be filled.
     */
    public ComBuffer(int cap) {
        this.buffer = new byte[cap];
        this.len = 0;
        this.cap = cap;
        this.ts = 0;
        this.level = 0;
        this.codecParaIdx = -1;
    }

    public void clearLevel() {
        level = 0;
    }

    public void incLevel() {
        level++;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int val) {
        level = val;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getLen() {
        return len;
    }

    public long getTs() {
        return ts;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getCap() {
        return cap;
    }

    public void setCap(int cap) {
        this.cap = cap;
    }

    public void setCodecParaIdx(int idx) {
        this.codecParaIdx = idx;
    }

    public int getCodecParaIdx() {
        return this.codecParaIdx;
    }

    /**
     * Clears content state for reuse but keeps buffer, cap and codecParaIdx, so a reused buffer
     * can carry an earlier index.
     */
    public void reset() {
        len = 0;
        ts = 0;
        level = 0;
    }

    @Override
    public String toString() {
        return "ComBuffer{" +
                ", len=" + len +
                ", cap=" + cap +
                ", ts=" + ts +
                ", codecParaIdx=" + codecParaIdx +
                '}';
    }
}
