package com.talvirio.sdk.ads.adapters.fyber;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  @Deprecated
  public static final String APPLICATION_ID = "com.talvirio.sdk.ads.adapters.fyber";
  public static final String LIBRARY_PACKAGE_NAME = "com.talvirio.sdk.ads.adapters.fyber";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 400;
  public static final String VERSION_NAME = "8.1.5.0";
  public static final Boolean LOG_DEBUG = false;
}
