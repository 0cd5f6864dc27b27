/*
 * Posted when the native side asks whether to accept a client; AGAirServer waits on its cv() and
 * returns its result().
 */
package com.quatalio.airserver.event;

import events.BaseEvent2;

import androidx.annotation.Keep;

@Keep
public class allowClientConnectionApEvent extends BaseEvent2 {

}
