/*
 * Event posted when a client logs out, carrying only the client id.
 */
package com.quatalio.airserver.event;

import events.BaseEvent2;

import androidx.annotation.Keep;

@Keep
public class onClientLoggedOutApEvent extends BaseEvent2 {

}
