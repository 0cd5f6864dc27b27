package com.quatalio.astros_server.beamOp;

/**
 * Content ID 관련 클래스
 */
public class ContentId {

    /**
     * These fields are public and mutable. Changing them after a BOMediaPlayer is built changes
     * the csid its later native calls use.
     */
    public String contentId;
    public String subId;

    /**
     * 생성자
     */
    public ContentId() {
        contentId = "";
        subId = "";
    }

    /**
     * 생성자
     * @param contentId content id
     */
    public ContentId(String contentId) {
        this.contentId = contentId;
        subId = "";
    }

    /**
     * 생성자
     * @param contentId content id
     * @param subId sub content id
     */
    public ContentId(String contentId, String subId) {
        this.contentId = contentId;
        this.subId = subId;
    }

    /**
     * content id 반환
     * @return content id
     */
    public String cid() {
        return contentId;
    }

    /**
     * sub content id 반환
     * @return sub content id
     */
    public String sid() {
        return subId;
    }

    /**
     * content와 sub content id 반환
     * <p>\'content id-sub content id\'의 형태로 반환됨
     * @return content와 sub content id
     */
    public String csid() {
        // ("cam","2") gives "cam-2", and the one-argument constructor gives "cam-". A hyphen
        // inside an id makes pairs collide: ("a-b","c") and ("a","b-c") both give "a-b-c".
        return String.format("%s-%s", this.cid(), this.sid());
    }
}
