/*
 * Marker event posted when mirroring ends, before the logged-out event; it carries only the client
 * id.
 */
package com.quatalio.cast.event;

import androidx.annotation.Keep;

@Keep
public class onStreamStoppedGcEvent extends baseGcEvent{
}
