/*
 * Event for a client error that carries the parsed error code; the code stays 0 unless
 * setErrorCode is called.
 */
package com.quatalio.airserver.event;

import events.BaseEvent2;

import androidx.annotation.Keep;

@Keep
public class onClientErrorApEvent extends BaseEvent2 {
    public int errorCode(){
        return mErrorCode;
    }
    public void setErrorCode(int errorCode){
        this.mErrorCode = errorCode;
    }
    private int mErrorCode = 0;
}
