package com.talvirio.sdk.ads.c;

import android.content.Context;
import android.text.TextUtils;

import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.net.util.UrlHasher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking network helpers for worker threads: probing a url or host, and downloading an ad video
 * into the cache.
 */
public class ProbeHelper {

    private static ProbeHelper instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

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
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        try {
            Request request = new Request.Builder().url(url).get().build();
            try (Response response = client.newCall(request).execute()) {
                return response.code();
            }
        } catch (Exception e) {
            AdLogger.log("ProbeHelper probe failed url:" + url + ",error:" + e);
            return -1;
        }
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
        File file = new File(CacheManager.getInstance(context).getRootDir() + "SampleAds/cache/video/"
                + placementId + "/" + UrlHasher.hash(url) + ".mp4");
        // A file is only renamed into place once complete, so an existing one can be reused.
        if (file.isFile() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return "-1";
        }
        File tmp = new File(file.getAbsolutePath() + ".tmp");
        try {
            Request request = new Request.Builder().url(url).get().build();
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    return "-1";
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            if (tmp.length() > 0 && tmp.renameTo(file)) {
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            AdLogger.log("ProbeHelper cache video failed url:" + url + ",error:" + e);
        }
        tmp.delete();
        return "-1";
    }
}
