package com.talvirio.sdk.ads.adapters.inmobi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.talvirio.sdk.ads.adapters.inmobi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 380;
  public static final String VERSION_NAME = "10.0.7.0";

  public static final String LIBRARY_PACKAGE_NAME = "com.talvirio.sdk.ads.adapters.inmobi";

  public static final Boolean LOG_DEBUG = false;
}
