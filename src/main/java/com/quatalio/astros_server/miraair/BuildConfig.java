package com.quatalio.astros_server.miraair;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.quatalio.astros_server.miraair";
  public static final int VERSION_CODE = 103000065;
  public static final String VERSION_NAME = "1.3.0.65";
}
