/*
 * Per-stream view state: LiveData holders for the layout slot, app type, share type, user name and
 * ip, plus a ContentId. The cid, csid and sid accessors forward to that ContentId. Each LiveData
 * is created on its first getter call with no initial value, so observers see nothing until a
 * value is set. The constructor creates a default ContentId, and setContentId can replace it.
 */
package com.quatalio.astros_server.viewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.quatalio.astros_server.beamOp.ContentId;

public class StreamModel extends ViewModel {

    public MutableLiveData layoutPosition;

    public MutableLiveData appType;
    public MutableLiveData shareType;
    public MutableLiveData userName;
    public MutableLiveData ip;

    public ContentId contentId;

    public StreamModel() {
        // The field has no initializer, so it is always null here and a fresh ContentId is always
        // created.
        if (contentId == null) {
            contentId = new ContentId();
        }
    }

    public String cid() {
        return contentId.cid();
    }

    public ContentId contentId() {
        return contentId;
    }

    public String csid() {
        return contentId.csid();
    }

    public MutableLiveData<Integer> getAppType() {

        if(appType==null) {
            appType = new MutableLiveData<Integer>();
        }

        return appType;
    }

    public MutableLiveData<String> getIp() {

        if(ip==null) {
            ip = new MutableLiveData<String>();
        }

        return ip;
    }

    public MutableLiveData<Integer> getLayoutPosition() {

        if(layoutPosition==null) {
            layoutPosition = new MutableLiveData<Integer>();
        }

        return layoutPosition;
    }

    public MutableLiveData<Integer> getShareType() {

        if(shareType==null) {
            shareType = new MutableLiveData<Integer>();
        }

        return shareType;
    }

    public MutableLiveData<String> getUserName() {

        if(userName==null) {
            userName = new MutableLiveData<String>();
        }

        return userName;
    }

    /**
     * Replaces the object that cid, csid and sid read from. Passing null makes those later calls
     * throw NullPointerException.
     */
    public void setContentId(ContentId cid) {
        contentId = cid;
    }

    public String sid() {
        return contentId.sid();
    }
}
