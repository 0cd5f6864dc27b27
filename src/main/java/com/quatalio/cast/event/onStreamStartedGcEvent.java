/*
 * Marker event posted right after login; it carries only the client id of the stream that began.
 */
package com.quatalio.cast.event;

import androidx.annotation.Keep;

@Keep
public class onStreamStartedGcEvent extends baseGcEvent{
}
