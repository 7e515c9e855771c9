/*
 * Marks the SDK start once per process. The first start call sets a flag, saves the current time
 * as the first start time when none is stored, and logs the app token; later calls return at once.
 */
package com.talvirio.sdk.stat.report;

import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.SdkConstants;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.utils.SpUtils;

/**
 * Records the SDK start once per process: the user's first start time is kept the first time the
 * SDK ever starts.
 */
public class StatTracker {

    private static StatTracker instance;

    private final MainContext mainContext;
    private boolean started = false;

    private StatTracker(MainContext mainContext) {
        this.mainContext = mainContext;
    }

    /**
     * The first caller's context is kept; any context passed on a later call is ignored.
     */
    public static synchronized StatTracker getInstance(MainContext mainContext) {
        if (instance == null) {
            instance = new StatTracker(mainContext);
        }
        return instance;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        Context context = mainContext.getContext();
        // Only an empty stored value is written, so the time from the very first run survives
        // restarts; it is stored as a decimal millisecond string.
        if (TextUtils.isEmpty(SpUtils.getString(context, SdkConstants.KEY_FIRST_START_TIME, ""))) {
            SpUtils.putString2(context, SdkConstants.KEY_FIRST_START_TIME, "" + System.currentTimeMillis());
        }
        AdLogger.debug("StatTracker", "sdk start, token:" + mainContext.getAppInfo().getToken());
    }
}
