package com.talvirio.sdk.ads.adapters.googledfp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.talvirio.sdk.ads.adapters.googledfp";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.talvirio.sdk.ads.adapters.googledfp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 430;
  public static final String VERSION_NAME = "21.0.0.0";
  // Fields from default config.
  public static final Boolean LOG_DEBUG = false;;
}
