/*
 * Connection-request event. Subscribers reply with a client id through setResult and may switch
 * off hardware decoding, which is on by default.
 */
package com.quatalio.cast.event;

import androidx.annotation.Keep;

@Keep
public class onClientConnectedGcEvent extends baseGcEvent{
   private boolean mEnableHwDecoder = true;

   public boolean isHwDecoder() {
       return mEnableHwDecoder;
   }

   public void setHwDecoder(boolean enable) {
      mEnableHwDecoder = enable;
   }
}
