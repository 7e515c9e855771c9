/*
 * Receives the outcome of AppUtils.openTrackedUrl and logs it with the jump thread's tracking
 * fields: status 1 on openSuccess, 0 on openFailed, plus the milliseconds elapsed since the
 * thread's start time.
 */
package com.talvirio.sdk.ads.web;

import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;

class GpS2sOpenListener implements OnAdClickOpenListener {
    final GpS2sJumpThread jumpThread;
    final String url;
    final long startTime;

    GpS2sOpenListener(GpS2sJumpThread gpS2sJumpThread, String str, long j) {
        this.jumpThread = gpS2sJumpThread;
        this.url = str;
        this.startTime = j;
    }

    @Override
    public void openFailed(int code, String errorMsg) {
        FirebaseLog instance = FirebaseLog.getInstance();
        GpS2sJumpThread gpS2sJumpThread = this.jumpThread;
        // Elapsed time is now minus startTime, for example a start at 1000 and a failure at 1350
        // gives 350; the error text takes the form "code:404  errorMsg:...".
        instance.trackGPOpenStatus(gpS2sJumpThread.tracked,gpS2sJumpThread.adId, gpS2sJumpThread.placementId, 0, this.url, "", "http", "code:" + code + "  errorMsg:" + errorMsg, System.currentTimeMillis() - this.startTime);
        AdLogger.debug("google s2s jump false");
    }

    @Override
    public void openSuccess() {
        FirebaseLog instance = FirebaseLog.getInstance();
        GpS2sJumpThread gpS2sJumpThread = this.jumpThread;
        instance.trackGPOpenStatus(gpS2sJumpThread.tracked,gpS2sJumpThread.adId, gpS2sJumpThread.placementId, 1, this.url, "", "http", "", System.currentTimeMillis() - this.startTime);
        AdLogger.debug("google s2s jump success");
    }
}
