package com.velderex.receiver.api;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.velderex.receiver.api";
  public static final String BUILD_TYPE = "release";
}
