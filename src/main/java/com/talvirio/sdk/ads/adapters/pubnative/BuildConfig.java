package com.talvirio.sdk.ads.adapters.pubnative;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  @Deprecated
  public static final String APPLICATION_ID = "com.talvirio.sdk.ads.adapters.pubnative";
  public static final String LIBRARY_PACKAGE_NAME = "com.talvirio.sdk.ads.adapters.pubnative";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 420;
  public static final String VERSION_NAME = "2.14.0.0";
  // Fields from build type: release
  public static final Boolean LOG_DEBUG = false;
}
