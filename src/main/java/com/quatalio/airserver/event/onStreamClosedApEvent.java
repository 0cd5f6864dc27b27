/*
 * Event posted when a stream closes, carrying only the client id.
 */
package com.quatalio.airserver.event;

import events.BaseEvent2;

import androidx.annotation.Keep;

@Keep
public class onStreamClosedApEvent extends BaseEvent2 {

}
