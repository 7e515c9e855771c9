/*
 * Runs on its own thread to resolve and open a tracked store link, logging the attempt and its
 * outcome. run calls UrlRedirectUtils.fetchRedirectLocationWithTrack, then logs a status of -1
 * with zero elapsed time, notes the clock, and opens the URL through AppUtils.openTrackedUrl with
 * a GpS2sOpenListener that logs the result against that start time.
 */
package com.talvirio.sdk.ads.web;

import android.content.Context;

import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.UrlRedirectUtils;

final class GpS2sJumpThread extends Thread {

    /**
     * Package-private so GpS2sOpenListener can read these values when it logs the outcome.
     */
    final boolean tracked;
    final String adId;
    final String placementId;
    final String url;
    final Context context;

    GpS2sJumpThread(boolean isSkip, String pId, String aId, String str, Context context) {
        this.tracked = isSkip;
        this.adId = pId;
        this.placementId = aId;
        this.url = str;
        this.context = context;
    }

    @Override
    public void run() {
        AdLogger.debug("async open gp start");

        UrlRedirectUtils.fetchRedirectLocationWithTrack(tracked
                ,adId, placementId, url, new UrlRedirectUtils.RedirectCallback() {
                    @Override
                    public void onUrlResolved(String url) {

                    }

                    @Override
                    public void onFailure(String failureUrl, int responseCode, String errorMsg) {

                    }

                    @Override
                    public void onTimeout(String timeoutUrl) {

                    }
                });



        FirebaseLog.getInstance().trackGPOpenStatus(this.tracked, this.adId, this.placementId,
                -1,this.url, "", "http", "", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        AppUtils.openTrackedUrl(this.context,this.tracked, this.adId, this.placementId,this.url,new GpS2sOpenListener(this, this.url, currentTimeMillis));
    }
}
