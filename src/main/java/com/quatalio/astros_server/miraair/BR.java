/*
 * Integer ids for bindable variables; _all (0) marks a change to every property.
 */
package com.quatalio.astros_server.miraair;

public class BR {
  public static final int _all = 0;

  public static final int appInfoModel = 1;

  public static final int moderator = 2;

  public static final int streamModel = 3;
}
