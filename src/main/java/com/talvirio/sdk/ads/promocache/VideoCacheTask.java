/*
 * Caches one ad video in the background through ProbeHelper.cacheVideo, then passes the result and
 * an expected cache path to a CacheCallback on the main thread. execute must receive a Context,
 * the video url and the callback, in that order.
 */
package com.talvirio.sdk.ads.promocache;

import android.content.Context;
import android.os.AsyncTask;

import com.talvirio.sdk.ads.c.CacheCallback;
import com.talvirio.sdk.ads.c.CacheManager;
import com.talvirio.sdk.ads.c.ProbeHelper;
import com.talvirio.sdk.net.util.UrlHasher;

public class VideoCacheTask extends AsyncTask {
    private String placementId;
    private CacheCallback cacheListener;
    private String cachePath = null;

    public VideoCacheTask(String placementId) {
        this.placementId = placementId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        Context context = (Context)params[0];
        String link = (String)params[1];
        this.cacheListener = (CacheCallback) params[2];

        // The path is built here from the CacheManager root, the placement and a hash of the url,
        // independently of what cacheVideo returns.
        cachePath = CacheManager.getInstance(context).getRootPath() + "SampleAds/cache/video/" + placementId + "/" + UrlHasher.hash(link) + ".mp4";

        return ProbeHelper.getInstance().cacheVideo(context, placementId, link);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // The result is passed on as a string; PromoAdLoader treats "-1" as failure.
        if (cacheListener != null) {
            cacheListener.onCached(String.valueOf(result), cachePath);
        }
    }
}
