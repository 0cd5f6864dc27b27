/*
 * Login event carrying the app name reported for the client's mirror session, along with the
 * inherited client id.
 */
package com.quatalio.cast.event;

import androidx.annotation.Keep;

@Keep
public class onClientLoggedInGcEvent extends baseGcEvent{
   private String mName;

   public String name() {
       return mName;
   }

   public void setName(String name) {
      mName = name;
   }
}
