package com.quatalio.cast.event;

import androidx.annotation.Keep;

/**
 * The video size of a Cast mirror session, from the receiver's onCastMirrorSetVideoSize.
 */
@Keep
public class onStreamVideoFormatChangedGcEvent extends baseGcEvent{
   private int mWidth = 0;
   private int mHeight = 0;

   public int width() {
       return mWidth;
   }

   public void setWidth(int width) {
      mWidth = width;
   }

   public int height() {
       return mHeight;
   }

   public void setHeight(int height) {
      mHeight = height;
   }
}
