package com.talvirio.sdk.ads.adapters.tiktok;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.talvirio.sdk.ads.adapters.tiktok";
  public static final String BUILD_TYPE = "release";
  @Deprecated
  public static final String APPLICATION_ID = "com.talvirio.sdk.ads.adapters.tiktok";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 552;
  public static final String VERSION_NAME = "4.5.0.4.0";
  public static final Boolean LOG_DEBUG = false;
}
