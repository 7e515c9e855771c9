package com.talvirio.sdk.ads.adapters.unityads;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  @Deprecated
  public static final String APPLICATION_ID = "com.talvirio.sdk.ads.adapters.unityads";
  public static final String LIBRARY_PACKAGE_NAME = "com.talvirio.sdk.ads.adapters.unityads";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final Boolean LOG_DEBUG = false;
  public static final int VERSION_CODE = 410;
  public static final String VERSION_NAME = "4.2.1.0";
}
