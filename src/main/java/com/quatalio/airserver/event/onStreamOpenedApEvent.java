/*
 * Event for a stream opening that carries the client id and the name parsed from the JSON.
 */
package com.quatalio.airserver.event;

import events.BaseEvent2;

import androidx.annotation.Keep;

@Keep
public class onStreamOpenedApEvent extends BaseEvent2 {
    public String name(){
        return mName;
    }
    public void setName(String name){
        mName = name;
    }
    private String mName;
}
