package com.talvirio.sdk.ads.adapters.applovinmediation;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.talvirio.sdk.ads.adapters.applovinmediation";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.talvirio.sdk.ads.adapters.applovinmediation";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 456;
  public static final String VERSION_NAME = "11.4.4.6";
  // Fields from default config.
  public static final Boolean LOG_DEBUG = false;
}
