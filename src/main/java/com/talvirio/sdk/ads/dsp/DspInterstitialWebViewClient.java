/*
 * Serves an interstitial ad's page resources from the "dsp_" preload cache, reports its impression
 * and load errors, and routes link clicks to tracked opens. htmlKey and skipOpen come in through
 * the constructor, and page metadata is read through HtmlMetaParser. On API 21 and above the
 * request-based shouldInterceptRequest serves a cached file only when its length matches the size
 * recorded in MmkvStore. Below API 21 the URL-based overload does the same, and both put each URL
 * in a class-wide map so it is looked up only while absent there. Served files are counted against
 * the page's preload count, and onPageFinished uses that count to label the impression "local" or
 * "network" before calling onAdImpression once.
 */
package com.talvirio.sdk.ads.dsp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvirio.sdk.ads.HtmlMetaParser;
import com.talvirio.sdk.ads.c.CacheManager;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.web.OfflineAdShowListener;
import com.talvirio.sdk.net.request.DownloadManager;
import com.talvirio.sdk.setting.remote.RemoteSettings;
import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.net.util.ThreadPool;
import com.talvirio.sdk.net.util.UrlHasher;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.DeviceUtils;
import com.talvirio.sdk.utils.MmkvStore;
import com.talvirio.sdk.utils.UrlRedirectUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DspInterstitialWebViewClient extends WebViewClient {
    /**
     * Shared by every instance of this class and separate from BannerWebViewClient's maps; a URL
     * put here skips the cache lookup in every interstitial.
     */
    public static ConcurrentHashMap<String, String> requestedUrls = new ConcurrentHashMap();
    /**
     * Same role for the URL-based overload used below API 21.
     */
    public static ConcurrentHashMap<String, String> legacyRequestedUrls = new ConcurrentHashMap();
    private OfflineAdShowListener listener;
    private String requestId;
    private String htmlKey;
    /**
     * Set on the first main-frame error that reaches the listener, so onAdError fires at most
     * once.
     */
    private boolean errorReported = false;
    private boolean skipOpen = false;
    /**
     * Keeps onAdImpression to the first onPageFinished, even when the page finishes more than
     * once.
     */
    private boolean impressionReported = false;
    /**
     * Passed only to logging and click helpers; here it does not change the cache folder or size
     * table.
     */
    private boolean bidding = false;
    private Context context;

    private AtomicInteger loadedCount = new AtomicInteger(0);
    /**
     * -1 until read from HtmlMetaParser.parsePreLoadCount, either on the first cache hit or in
     * onPageFinished.
     */
    private AtomicInteger expectedCount = new AtomicInteger(-1);
    private AtomicBoolean replaceStarted = new AtomicBoolean(false);

    private String adUnitId;
    public DspInterstitialWebViewClient(Context context, String htmlKey, String adUnitId, String requestId, boolean skipOpen, boolean bidding, OfflineAdShowListener listener) {
        this.adUnitId = adUnitId;
        this.requestId = requestId;
        this.htmlKey = htmlKey;
        this.bidding = bidding;
        this.skipOpen = skipOpen;
        this.listener = listener;
        this.context = context;
    }

    /**
     * The success flag is true only when the probe to RemoteSettings.PROBE_URL returns HTTP 200.
     * The probe runs on ThreadPool because onPageFinished calls this on the UI thread, where
     * network I/O is not allowed.
     */
    private void trackResourcePreLoad(String scene, String cacheType) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                int code = DownloadManager.getInstance().getResponseCode(RemoteSettings.PROBE_URL) ;

                String conn = DeviceUtils.getConnectionTypeString(context);
                if(code == 200) {
                    FirebaseLog.getInstance().trackDspResourcePreLoad(adUnitId, requestId, true, NetworkUtils.isNetworkConnected(context), conn, scene, cacheType);
                }else {
                    FirebaseLog.getInstance().trackDspResourcePreLoad(adUnitId, requestId, false, NetworkUtils.isNetworkConnected(context), conn, scene, cacheType);
                }
            }
        };
        ThreadPool.getExecutor().execute(runnable);
    }

    /**
     * Runs on a new thread. It first fetches the store link's redirect with tracking, and then
     * opens the original url through AppUtils.openTrackedUrl, logging the outcome.
     */
    public void openStoreAsync(final String url) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                AdLogger.debug("async open gp start");

                // All three callbacks are empty, so the fetch serves only its own tracking, and
                // the open below uses url unchanged.
                UrlRedirectUtils.fetchRedirectLocationWithTrack(bidding,adUnitId,requestId, url, new UrlRedirectUtils.RedirectCallback() {
                    @Override
                    public void onUrlResolved(String resolvedUrl) {
                    }

                    @Override
                    public void onFailure(String originalUrl,int code, String message) {
                    }

                    @Override
                    public void onTimeout(String originalUrl) {
                    }
                });

                // Status -1 marks the attempt; openFailed and openSuccess log 0 or 1 with
                // milliseconds since startTime.
                FirebaseLog.getInstance().trackGPOpenStatus(bidding,adUnitId,requestId,-1, url,"","http", "", 0);

                final long startTime = System.currentTimeMillis();
                final String finalUrl = url;
                AppUtils.openTrackedUrl(context, bidding,adUnitId, requestId, url, new OnAdClickOpenListener() {
                    @Override
                    public void openFailed(int code, String errorMsg) {
                        FirebaseLog.getInstance().trackGPOpenStatus(
                                bidding,adUnitId,requestId,
                                0, finalUrl,"","http",
                                "code:"+code+"  errorMsg:"+errorMsg,
                                System.currentTimeMillis() - startTime);

                        AdLogger.debug("google s2s jump false");
                    }

                    @Override
                    public void openSuccess() {
                        FirebaseLog.getInstance().trackGPOpenStatus(
                                bidding,adUnitId,requestId,
                                1, finalUrl,"","http",
                                "",
                                System.currentTimeMillis() - startTime);

                        AdLogger.debug("google s2s jump success");
                    }
                });
            }
        };
        // A new thread per call, and nothing waits for it, so the caller returns at once.
        thread.start();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        AdLogger.debug("[DspInterstitialWebViewClient]onPageFinished url:" + url);

        // The count is read here only when the context is a DspInterstitialShowActivity. With any
        // other context it stays -1 unless a cache hit already set it, and the label below becomes
        // "network".
        if(expectedCount.get() < 0) {
            if(context instanceof DspInterstitialShowActivity) {
                expectedCount.set(HtmlMetaParser.parsePreLoadCount(htmlKey) );
            }
        }
        // "local" only when a positive expected count was reached by cache hits. For example, an
        // expected count of 4 with 4 served gives "local", while 3 served, or an expected count of
        // 0, gives "network". This is reported on every page finish.
        trackResourcePreLoad("imp",expectedCount.get() > 0 &&  expectedCount.get() <= loadedCount.get() ? "local":"network");

        if(!impressionReported) {
            impressionReported = true;
            if (listener != null) {
                listener.onAdImpression();
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        AdLogger.debug("[DspInterstitialWebViewClient]onPageStarted url:" + url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        try {
            // Sub-resource failures are ignored; only the main frame can fail the ad.
            if (request != null && !request.isForMainFrame()) {
                return;
            }
            // No error codes are filtered here, so the first main-frame error of any kind reaches
            // the listener, and later ones are dropped.
            if (!errorReported) {
                errorReported = true;
                if (listener != null) {
                    int code = -1;
                    String message = "webview load error";;
                    // getErrorCode and getDescription need API 23, so older devices report code -1
                    // and the fixed message.
                    if(Build.VERSION.SDK_INT >= 23) {
                        code = error.getErrorCode();
                        message = error.getDescription().toString();
                    }
                    listener.onAdError(code,message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


            // Reports the start of resource replacement once, on the first request this client
            // intercepts.
            if (!replaceStarted.get()) {
                replaceStarted.compareAndSet(false,true);

                trackResourcePreLoad("replace_start","");
            }

            // API 21 --> true
            AdLogger.debug("[DspInterstitialWebViewClient]shouldInterceptRequest" + " new");
            String url = request.getUrl().toString();
            if(TextUtils.isEmpty(url)) {
                return super.shouldInterceptRequest(view, request);
            }
            // The put below records the URL before the lookup, so a miss or a failed size check is
            // not retried while the URL stays in the map.
            if (requestedUrls.containsKey(url)) {
                return super.shouldInterceptRequest(view, request);
            } else {
                requestedUrls.put(url,"");
                // For example, "/img/logo.png?v=2" gives the suffix "png?v=2"; a URL with no dot
                // gives the whole URL.
                String keyUrlSuffix = url.substring(url.lastIndexOf(".") + 1);
                // Always the "dsp_" folder for this ad unit, whatever bidding is.
                String path = "Telnono/cache/dsp_" + adUnitId;
                String filename = UrlHasher.hash(url) + "." + keyUrlSuffix;
                File file = CacheManager.getInstance(view.getContext()).getCachedFile(filename, path);
                if (file != null) {
                    AdLogger.debug("[DspInterstitialWebViewClient]shouldInterceptRequest" + " cached file:" + file.getAbsolutePath());


                    try {
                        // serve the cached file only when its size matches the recorded size
                        if(file.length() == MmkvStore.getInstance(context).getLong("dsp_file_size_sp", filename, -1L)) {

                            // Opened before counting, so a FileNotFoundException skips the count
                            // and falls through.
                            FileInputStream fileInputStream = new FileInputStream(file);

                            int num = loadedCount.incrementAndGet();
                            if(expectedCount.get() < 0) {
                                expectedCount.set(HtmlMetaParser.parsePreLoadCount(htmlKey));
                            }
                            // Fires on the hit that reaches the expected count and on every later
                            // hit. For example, with an expected count of 2, hits 2 and 3 both
                            // report.
                            if(num >= expectedCount.get()) {
                                trackResourcePreLoad("replace_finish", "shiould_num:" + expectedCount + " reality_num:" + num);
                            }

                            // The MIME type comes from the file's extension, and MimeTypeMap gives
                            // null when it has no match; the encoding is fixed at UTF-8.
                            WebResourceResponse webResourceResponse = new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath())), "UTF-8", fileInputStream);
                            return webResourceResponse;
                        }
                    } catch (FileNotFoundException e) {
                        // A file gone between the lookup and the open falls through to the
                        // network.
                        e.printStackTrace();
                    }
                }
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            if (!replaceStarted.get()) {
                replaceStarted.compareAndSet(false,true);

                trackResourcePreLoad("replace_start","");
            }

            // API 21 --> false
            AdLogger.debug("[DspInterstitialWebViewClient]shouldInterceptRequest" + " url:" + url);
            if (url != null && legacyRequestedUrls.containsKey(url)) {
                return super.shouldInterceptRequest(view, url);
            } else {
                legacyRequestedUrls.put(url,"");
                String keyUrlSuffix = url.substring(url.lastIndexOf(".") + 1);
                String path = "Telnono/cache/dsp_" + adUnitId;
                String filename = UrlHasher.hash(url) + "." + keyUrlSuffix;
                // Looks up the same name as filename, built again inline.
                File file = CacheManager.getInstance(view.getContext()).getCachedFile(UrlHasher.hash(url) + "." + keyUrlSuffix, path);
                if (file != null) {
                    try {
                        // Same size check and counting as the request-based overload.
                        if(file.length() == MmkvStore.getInstance(context).getLong("dsp_file_size_sp", filename, -1L)) {
                            FileInputStream fileInputStream = new FileInputStream(file);

                            int num = loadedCount.incrementAndGet();
                            if(expectedCount.get() < 0) {
                                expectedCount.set(HtmlMetaParser.parsePreLoadCount(htmlKey));
                            }
                            if(num >= expectedCount.get()) {
                                trackResourcePreLoad("replace_finish", "should_num:" + expectedCount + " reality_num:" + num);
                            }

                            WebResourceResponse webResourceResponse = new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath())), "UTF-8", fileInputStream);
                            return webResourceResponse;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AdLogger.debug("[DspInterstitialWebViewClient]shouldOverrideUrlLoading" + " url:" + url);
        // Any http, https or market link is taken over by returning true; other schemes load in
        // place.
        if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("market")) {
            return false;
        }
        // With skipOpen set, the tapped URL is only reported and nothing opens.
        if (skipOpen) {
            if (listener != null) {
                listener.onAdShow(url);
            }
            return true;
        }

        // Metadata is read by HtmlMetaParser from htmlKey, while BannerWebViewClient asks
        // DspHtmlWebView instead.
        String jumpType = HtmlMetaParser.parseJumpType(htmlKey);
        if (!TextUtils.isEmpty(jumpType) && jumpType.equals("jump_by_s2s")) {

            // On jump_by_s2s pages the tapped URL is never opened: the stored store link and click
            // URL are used instead.
            String gpClickUrl = HtmlMetaParser.parseGooglePlayS2s(htmlKey);
            if (!TextUtils.isEmpty(gpClickUrl)) {
                // Runs on its own thread, so this callback returns without waiting for the store
                // to open.
                openStoreAsync(gpClickUrl);
            }

            String clickUrl = HtmlMetaParser.parseClickUrlS2s(htmlKey);
            if (!TextUtils.isEmpty(clickUrl)) {
                // Only failures and timeouts are logged; the resolved URL is not used.
                UrlRedirectUtils.followRedirectWithTrack(clickUrl,
                        requestId, adUnitId, bidding,
                        10,
                        new UrlRedirectUtils.RedirectCallback() {
                            @Override
                            public void onUrlResolved(String resolvedUrl) {
                            }

                            @Override
                            public void onFailure(String originalUrl,int code, String message) {
                                FirebaseLog.getInstance().trackUrlOpenStatus(bidding,adUnitId,requestId, 0, clickUrl,"http",code + message);
                            }

                            @Override
                            public void onTimeout(String originalUrl) {
                                FirebaseLog.getInstance().trackUrlOpenStatus(bidding,adUnitId,requestId, 0, clickUrl,"http","timeout");
                            }
                        });
            }

            // The listener gets the tapped URL on this path.
            if (listener != null) {
                listener.onAdShow(url);
            }
            return true;
        }

        // The stored click URL takes precedence, and the tapped URL is used only when none is
        // stored.
        String clickUrl = HtmlMetaParser.parseClickUrl(htmlKey);
        if(TextUtils.isEmpty(clickUrl)) {
            clickUrl = url;
        }

        // Logs status -1 before opening; the callbacks log 0 or 1 with milliseconds since
        // startTime.
        FirebaseLog.getInstance().trackGPOpenStatus(bidding,adUnitId,requestId,-1, clickUrl,"","http", "", 0);

        final long startTime = System.currentTimeMillis();
        final String finalClickUrl = clickUrl;
        // The result arrives by callback, so onAdShow below runs before the open outcome is known.
        AppUtils.openTrackedLink(view.getContext(), requestId,adUnitId,bidding, new OnAdClickOpenListener() {
            @Override
            public void openFailed(int code, String errorMsg) {
                FirebaseLog.getInstance().trackGPOpenStatus(bidding,adUnitId,requestId, 0, finalClickUrl,"","http", "code:"+code+"  errorMsg:"+errorMsg, System.currentTimeMillis() - startTime);
                Log.e("adsdk", "open failed code:" + code +",message:"+errorMsg);
            }

            @Override
            public void openSuccess() {
                FirebaseLog.getInstance().trackGPOpenStatus(bidding,adUnitId,requestId, 1, finalClickUrl,"","http", "", System.currentTimeMillis() - startTime);
                Log.e("adsdk", "open success");
            }
        }, 10, clickUrl);

        // Reports the URL actually opened, which may differ from the tapped url.
        if (listener != null) {
            listener.onAdShow(clickUrl);
        }
        return true;
    }
}
