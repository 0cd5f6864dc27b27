package com.quatalio.airserver.event;

import events.BaseEvent2;

import androidx.annotation.Keep;

/**
 * The video size of a mirror stream; width and height are 0 when the callback JSON lacks them.
 */
@Keep
public class onStreamVideoFormatChangedApEvent extends BaseEvent2 {
    public int width(){
        return mWidth;
    }
    public void setWidth(int width){
        this.mWidth = width;
    }
    public int height(){
        return mHeight;
    }
    public void setHeight(int height){
        this.mHeight = height;
    }
    private int mWidth = 0;
    private int mHeight = 0;
}
