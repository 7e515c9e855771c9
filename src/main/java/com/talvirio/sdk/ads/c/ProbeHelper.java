package com.talvirio.sdk.ads.c;

import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.net.request.DownloadManager;
import com.talvirio.sdk.net.util.UrlHasher;

import java.io.File;

/**
 * Blocking network helpers for worker threads: probing a url or host, and downloading an ad video
 * into the cache.
 */
public class ProbeHelper {

    private static ProbeHelper instance;

    public static synchronized ProbeHelper getInstance() {
        if (instance == null) {
            instance = new ProbeHelper();
        }
        return instance;
    }

    /**
     * GETs url and returns the HTTP status code, or -1 when the request fails.
     */
    public int probeUrl(Context context, String url) {
        // An empty url gives -1 without any request.
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        return DownloadManager.getInstance().getResponseCode(url);
    }

    /**
     * Probes the root page of host (a bare host name is taken as https), -1 on failure.
     */
    public int probeHost(Context context, String host) {
        if (TextUtils.isEmpty(host)) {
            return -1;
        }
        String url = host.contains("://") ? host : "https://" + host + "/";
        return probeUrl(context, url);
    }

    /**
     * Downloads the video at url to SampleAds/cache/video/&lt;placementId&gt;/&lt;hash&gt;.mp4 under the
     * cache root, reusing a file already there. Returns the local path, or "-1" on failure.
     */
    public String cacheVideo(Context context, String placementId, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return "-1";
        }
        // The file is named by the hashed url, so the same url in the same placement maps to one
        // file. Other placements download their own copy.
        File file = new File(CacheManager.getInstance(context).getRootPath() + "SampleAds/cache/video/"
                + placementId + "/" + UrlHasher.hash(url) + ".mp4");
        // A file is only renamed into place once complete, so an existing one can be reused.
        if (file.isFile() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return "-1";
        }
        // Downloading into ".tmp" keeps a partial file off the final path, which the reuse check
        // above relies on.
        File tmp = new File(file.getAbsolutePath() + ".tmp");
        // A zero-length download or a failed rename counts as a failure.
        if (DownloadManager.getInstance().downloadToFile(url, tmp) && tmp.length() > 0 && tmp.renameTo(file)) {
            return file.getAbsolutePath();
        }
        // The temp file is removed so the next attempt starts empty.
        tmp.delete();
        return "-1";
    }
}
