/*
 * Runs every call on one shared OkHttpClient. request builds the call with buildRequest and
 * enqueues it, then fail or the success path posts a NetResponse to the main looper. download and
 * downloadToFile stream bodies to disk through writeBody, and download also records the written
 * length in MmkvStore. getResponseCode and downloadToFile block the calling thread, and Android
 * rejects network I/O on the main thread, so they must run on a worker thread.
 */
package com.talvirio.sdk.net.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talvirio.sdk.ads.c.CacheCallback;
import com.talvirio.sdk.ads.c.CacheManager;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.net.callback.ResponseCallback;
import com.talvirio.sdk.net.response.NetResponse;
import com.talvirio.sdk.net.util.JsonUtils;
import com.talvirio.sdk.utils.MmkvStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * All HTTP traffic of the SDK. A url may start with "GET:" or "POST:" to pick the method (without
 * a prefix: POST when there is a body, else GET); bodies go as JSON, replies are parsed into the
 * class the caller names, and callbacks come on the main thread.
 */
public class DownloadManager {
    /**
     * The content type of every POST body that buildRequest creates.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Declared volatile so that the double-checked creation in getInstance publishes a fully built
     * manager.
     */
    private static volatile DownloadManager instance;

    /**
     * A single client lets OkHttp pool connections and threads for all calls, and a call that
     * exceeds any of these timeouts ends in onFailure with -1.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Delegates to request unchanged.
     */
    public <T> void sendRequest(String methodAndUrl, Object body, Class<T> type, ResponseCallback<T> callback) {
        request(methodAndUrl, body, type, callback);
    }

    /**
     * A 2xx reply is a success; its data is null when the body is empty or not JSON of the type
     * (trackers and pixels). Anything else fails with the HTTP code, or -1 when no reply came.
     */
    public <T> void request(String methodAndUrl, Object body, final Class<T> type, final ResponseCallback<T> callback) {
        Request request;
        try {
            // A url that Request.Builder rejects, or a null methodAndUrl, fails through the
            // callback with -1 instead of throwing to the caller.
            request = buildRequest(methodAndUrl, body);
        } catch (Exception e) {
            fail(callback, -1, "bad request: " + e.getMessage());
            return;
        }
        // enqueue runs the call on OkHttp's dispatcher threads, so both callbacks below start off
        // the main thread and must post their results.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, the early failure return
                // included.
                try (ResponseBody responseBody = response.body()) {
                    int code = response.code();
                    // The body is read fully before the status is checked, so the text of an error
                    // reply can become the failure message.
                    String text = responseBody == null ? "" : responseBody.string();
                    if (!response.isSuccessful()) {
                        // For example, a 404 with an empty body fails with errNum 404 and the HTTP
                        // reason phrase, while a 404 with a body uses the body text as the
                        // message.
                        fail(callback, code, text.isEmpty() ? response.message() : text);
                        return;
                    }
                    final NetResponse<T> netResponse = new NetResponse<>();
                    netResponse.setCode(code);
                    // JsonUtils swallows parse errors, so a 200 with non-JSON text succeeds with
                    // null data, and errNum stays 0 on this path.
                    netResponse.setData(type == null || text.trim().isEmpty() ? null : JsonUtils.fromJson(text, type));
                    // The response is built fully on the worker thread before it is handed to the
                    // main thread.
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(netResponse);
                            }
                        }
                    });
                } catch (IOException e) {
                    // Reading the body can fail after the headers have arrived, and that case also
                    // reports -1.
                    fail(callback, -1, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /**
     * Blocking GET; the HTTP status, or -1 when the server could not be reached.
     */
    public int getResponseCode(String url) {
        try {
            // The prefix forces the GET branch of buildRequest, and the inner try closes the
            // response.
            Request request = buildRequest(url.startsWith("GET:") ? url : "GET:" + url, null);
            try (Response response = client.newCall(request).execute()) {
                return response.code();
            }
        } catch (Exception e) {
            AdLogger.log("getResponseCode " + url + " failed: " + e.getMessage());
            // -1 also covers a malformed url, which fails before any connection is made.
            return -1;
        }
    }

    /**
     * Downloads url to CacheManager's root + relDir + fileName and records the file's length in
     * MMKV {@code dataType + "_file_size_sp"} under fileName, which is what the cache readers
     * compare before serving the file. Ends with cb.onResult(path, null), or ("-1", error).
     */
    public void download(Context context, String url, final String fileName, String relDir, final String dataType,
                         final CacheCallback cb) {
        // Only the application context is captured, because the callback may run after an Activity
        // is gone.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The root path and relDir are joined by plain string concatenation, with no separator
        // added between them.
        final File dir = new File(CacheManager.getInstance(appContext).getRootPath() + relDir);
        final File file = new File(dir, fileName);
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (Exception e) {
            // A url that OkHttp cannot parse ends at once with the result "-1", and no file is
            // touched.
            downloadResult(cb, "-1", "bad url: " + url);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadResult(cb, "-1", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx reply leaves any earlier file at this path and its recorded size
                    // as they were.
                    if (!response.isSuccessful() || body == null) {
                        downloadResult(cb, "-1", "http " + response.code());
                        return;
                    }
                    // mkdirs returns false when the directory already exists, so isDirectory tells
                    // that case apart from a real failure.
                    if (!dir.mkdirs() && !dir.isDirectory()) {
                        downloadResult(cb, "-1", "can't create " + dir);
                        return;
                    }
                    // An existing file is overwritten, and the size is recorded only after the
                    // whole body has been written.
                    writeBody(body, file);
                    // For example, dataType "video" stores the byte length under
                    // "video_file_size_sp" with the entry fileName.
                    MmkvStore.getInstance(appContext).putLong(dataType + "_file_size_sp", fileName, file.length());
                    downloadResult(cb, file.getAbsolutePath(), null);
                } catch (IOException e) {
                    // Removes a partly written file after a read or write error, and no new size
                    // is recorded.
                    file.delete();
                    downloadResult(cb, "-1", String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /**
     * Blocking GET of url into file; false when the server could not be reached, did not answer
     * 2xx, or the file could not be written.
     */
    public boolean downloadToFile(String url, File file) {
        // Unlike download, this records no size and creates no parent directory, so the file's
        // directory must already exist.
        try {
            Request request = new Request.Builder().url(url).get().build();
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    return false;
                }
                writeBody(body, file);
                return true;
            }
        } catch (Exception e) {
            AdLogger.log("downloadToFile " + url + " failed: " + e.getMessage());
            return false;
        }
    }

    private static void writeBody(ResponseBody body, File file) throws IOException {
        // The body is streamed in 8 KB chunks so it is never held in memory whole, and both
        // streams close even on error.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    private Request buildRequest(String methodAndUrl, Object body) {
        String url = methodAndUrl;
        boolean post = body != null;
        if (methodAndUrl.startsWith("GET:")) {
            url = methodAndUrl.substring(4);
            post = false;
        } else if (methodAndUrl.startsWith("POST:")) {
            url = methodAndUrl.substring(5);
            post = true;
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (post) {
            // toJson returns null when Gson fails, so both null cases fall back to an empty JSON
            // object.
            String json = body == null ? "{}" : JsonUtils.toJson(body);
            builder.post(RequestBody.create(json == null ? "{}" : json, JSON));
        } else {
            builder.get();
        }
        return builder.build();
    }

    /**
     * The error number is stored as both code and errNum, so a failure listener may read either
     * one.
     */
    private <T> void fail(final ResponseCallback<T> callback, int errNum, String message) {
        final NetResponse<T> netResponse = new NetResponse<>();
        netResponse.setCode(errNum);
        netResponse.setErrNum(errNum);
        netResponse.setMessage(message);
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(netResponse);
                }
            }
        });
    }

    private void downloadResult(final CacheCallback cb, final String result, final String error) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onResult(result, error);
                }
            }
        });
    }

    /**
     * Every callback of this class reaches its caller through here, on the main thread.
     */
    private void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
