/*
 * Marker event posted when a client's mirror app stops; it carries only the inherited client id.
 */
package com.quatalio.cast.event;

import androidx.annotation.Keep;

@Keep
public class onClientLoggedOutGcEvent extends baseGcEvent{
}
