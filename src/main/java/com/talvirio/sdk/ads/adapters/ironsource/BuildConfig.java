package com.talvirio.sdk.ads.adapters.ironsource;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.talvirio.sdk.ads.adapters.ironsource";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 4220;
  public static final String VERSION_NAME = "7.2.3.1.0";

  public static final String LIBRARY_PACKAGE_NAME = "com.talvirio.sdk.ads.adapters.ironsource";

  public static final Boolean LOG_DEBUG = false;
}
