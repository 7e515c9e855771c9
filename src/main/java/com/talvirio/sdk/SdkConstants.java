package com.talvirio.sdk;

/**
 * Holds shared constants; not instantiable by subclassing.
 */
public final class SdkConstants {
    public static final Boolean TRUE_FLAG = Boolean.TRUE;
    public static final String TAG = "TelnonoSDK";
    public static final String LOG_TAG = "TelnonoSDK";
    /** Written at first init (AdSdkImpl) and read as the user's first start time (UserFeatureHolder). */
    public static final String FIRST_INSTALL_TIME_KEY = "telnono_first_install_time";
    public static final String KEY_FIRST_START_TIME = FIRST_INSTALL_TIME_KEY;
    public static final String KEY_INSTALL_CHANNEL = "telnono_install_channel";
    public static final String UNIQUE_ID_KEY = "telnono_unique_id";
    public static final String UNIQUE_ID = UNIQUE_ID_KEY;
}
