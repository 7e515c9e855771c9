package com.talvirio.sdk.ads.adapters.startapp;

public final class BuildConfig {
    @Deprecated
    public static final String APPLICATION_ID = "com.talvirio.sdk.ads.adapters.startapp";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.talvirio.sdk.ads.adapters.startapp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 411;
    public static final String VERSION_NAME = "4.10.1.0";
    public static final Boolean LOG_DEBUG = false;
}
