/*
 * Event posted when a stream stops, carrying only the client id.
 */
package com.quatalio.airserver.event;

import events.BaseEvent2;

import androidx.annotation.Keep;

@Keep
public class onStreamStoppedApEvent extends BaseEvent2 {

}
