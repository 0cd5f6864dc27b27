/*
 * Event for a client login that carries the client's name as parsed from the native JSON.
 */
package com.quatalio.airserver.event;

import events.BaseEvent2;

import androidx.annotation.Keep;

@Keep
public class onClientLoggedInApEvent extends BaseEvent2{
    public String name(){
        return mName;
    }
    public void setName(String name){
        this.mName = name;
    }
    private String mName;
}
