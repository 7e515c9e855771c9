/*
 * Serves a banner ad's page resources from a local preload cache and routes its link clicks to
 * tracked opens. On API 21 and above the request-based shouldInterceptRequest does the cache
 * lookup, and below that the URL-based overload does it. Each overload records URLs in a
 * class-wide map, so while a URL stays there, later requests for it skip the lookup. A cached file
 * is served only when its length equals the size recorded in MmkvStore. Served files are counted
 * against the preload count stored under htmlKey, and start and finish are reported through
 * trackResourcePreLoad. setHtmlKey should be called before loading, since both the count and click
 * routing read by that key.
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

import com.talvirio.sdk.ads.c.CacheManager;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.web.DspHtmlWebView;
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

public class BannerWebViewClient extends WebViewClient {
    /**
     * Shared by every instance of this class, so a URL put here by one banner also skips the cache
     * lookup in every other banner. The value is always an empty string; only the key matters.
     */
    public static ConcurrentHashMap<String, String> requestedUrls = new ConcurrentHashMap();
    /**
     * Same role as requestedUrls, for the URL-based overload used below API 21.
     */
    public static ConcurrentHashMap<String, String> legacyRequestedUrls = new ConcurrentHashMap();
    private OfflineAdShowListener listener;
    private String requestId;
    /**
     * Set on the first main-frame error that reaches the listener, so onAdError fires at most once
     * per instance.
     */
    private boolean errorReported = false;
    /**
     * Key for DspHtmlWebView's stored page data, read for the preload count and the click URLs;
     * null until setHtmlKey runs.
     */
    private String htmlKey;
    /**
     * When true, clicks are only reported through onAdShow and nothing is opened.
     */
    private boolean skipOpen = false;
    /**
     * Picks the cache folder and size table: true uses the folder named by adUnitId alone and the
     * "offline" table, false the "dsp_" folder and the "dsp" table.
     */
    private boolean bidding = false;
    private Context context;

    private AtomicInteger loadedCount = new AtomicInteger(0);
    /**
     * -1 means not read yet; filled from DspHtmlWebView.getPreloadCount on the first cache hit.
     */
    private AtomicInteger expectedCount = new AtomicInteger(-1);
    /**
     * Guards the one-time "replace_start" report on the first intercepted request.
     */
    private AtomicBoolean replaceStarted = new AtomicBoolean(false);

    private String adUnitId;
    public BannerWebViewClient(Context context, String adUnitId, String requestId, boolean bidding, OfflineAdShowListener listener) {
        this.adUnitId = adUnitId;
        this.requestId = requestId;
        this.bidding = bidding;
        this.listener = listener;
        this.context = context;
    }

    /**
     * The report's success flag is true only when a probe request to RemoteSettings.PROBE_URL
     * returns HTTP 200; connectivity and connection type go with it. The probe is network I/O, so
     * it runs on ThreadPool instead of the calling thread.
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
     * Set this before the page loads; cache counting and shouldOverrideUrlLoading both read by
     * this key.
     */
    public void setHtmlKey(String str){
        this.htmlKey = str;
    }
    public void setSkipOpen(boolean skipOpen){
        this.skipOpen = skipOpen;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        AdLogger.debug("[BannerWebViewClient]onPageFinished url:" + url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        AdLogger.debug("[BannerWebViewClient]onPageStarted url:" + url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        try {
            // 网络异常情况不计入error
            if(Build.VERSION.SDK_INT >= 23) {
                // On API 23 and above these two codes are logged with false as the last argument
                // and return before the main-frame check, so they never reach the listener, even
                // for the main page.
                if(error.getErrorCode() == WebViewClient.ERROR_UNKNOWN || error.getErrorCode() == WebViewClient.ERROR_TIMEOUT) {
                    FirebaseLog.getInstance().trackBiddingWebViewError(adUnitId,error.getErrorCode() + error.getDescription().toString(),false);
                    return;
                }
            }
            // Sub-resource failures are ignored; only the main frame can fail the ad.
            if (request != null && !request.isForMainFrame()) {
                return;
            }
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
                    FirebaseLog.getInstance().trackBiddingWebViewError(adUnitId,code + message,true);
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
            AdLogger.debug("[BannerWebViewClient]shouldInterceptRequest" + " new");
            String url = request.getUrl().toString();
            if(TextUtils.isEmpty(url)) {
                return super.shouldInterceptRequest(view, request);
            }
            // The put below records the URL before the lookup, so a URL that missed or failed the
            // size check is not retried, and later requests load normally.
            if (requestedUrls.containsKey(url)) {
                return super.shouldInterceptRequest(view, request);
            } else {
                requestedUrls.put(url,"");
                // Keeps the text after the last dot so the cache name has the URL's extension. For
                // example, "/img/logo.png?v=2" gives "png?v=2". A URL with no dot gives the whole
                // URL, since lastIndexOf returns -1 and substring(0) follows.
                String keyUrlSuffix = url.substring(url.lastIndexOf(".") + 1);
                // bidding is the web view's offline mode: the offline preload's folder and size record
                String path = "Telnono/cache/" + (bidding ? "" : "dsp_") + adUnitId;
                // Hash plus suffix maps a URL to the same name in both overloads, and that name is
                // also the key of the recorded size.
                String filename = UrlHasher.hash(url) + "." + keyUrlSuffix;
                // Null when nothing is cached under this name, and the request then falls through
                // to the network.
                File file = CacheManager.getInstance(view.getContext()).getCachedFile(filename, path);
                if (file != null) {
                    AdLogger.debug("[BannerWebViewClient]shouldInterceptRequest" + " cached file:" + file.getAbsolutePath());
                    try {
                        // serve the cached file only when its size matches the recorded size
                        if(file.length() == MmkvStore.getInstance(context).getLong((bidding ? "offline" : "dsp") + "_file_size_sp", filename, -1L)) {

                            // The stream is opened before counting, so a FileNotFoundException
                            // skips the count and falls through.
                            FileInputStream fileInputStream = new FileInputStream(file);
                            int num = loadedCount.incrementAndGet();
                            if(expectedCount.get() < 0) {
                                expectedCount.set(DspHtmlWebView.getPreloadCount(htmlKey) );

                            }

                            // Fires on the hit that reaches the expected count and on every later
                            // hit, since num only grows. For example, with an expected count of 3,
                            // hits 3 and 4 both report. When the count read is 0 or less, every
                            // hit reports.
                            if(num >= expectedCount.get()) {
                                trackResourcePreLoad("replace_finish", "shiould_num:" + expectedCount + " reality_num:" + num);
                            }

                            // The MIME type comes from the cached file's extension, and
                            // MimeTypeMap gives null when it has no match; the encoding is fixed
                            // at UTF-8.
                            WebResourceResponse webResourceResponse = new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath())), "UTF-8", fileInputStream);
                            return webResourceResponse;
                        }
                    } catch (FileNotFoundException e) {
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
            AdLogger.debug("[BannerWebViewClient]shouldInterceptRequest" + " url:" + url);
            if (url != null && legacyRequestedUrls.containsKey(url)) {
                return super.shouldInterceptRequest(view, url);
            } else {
                legacyRequestedUrls.put(url,"");
                String keyUrlSuffix = url.substring(url.lastIndexOf(".") + 1);
                String path = "Telnono/cache/" + (bidding ? "" : "dsp_") + adUnitId;
                String filename = UrlHasher.hash(url) + "." + keyUrlSuffix;
                // Looks up the same name as filename, built again inline.
                File file = CacheManager.getInstance(view.getContext()).getCachedFile(UrlHasher.hash(url) + "." + keyUrlSuffix, path);
                if (file != null) {
                    try {
                        // Same size check and counting as the request-based overload.
                        if(file.length() == MmkvStore.getInstance(context).getLong((bidding ? "offline" : "dsp") + "_file_size_sp", filename, -1L)) {
                            FileInputStream fileInputStream = new FileInputStream(file);

                            int num = loadedCount.incrementAndGet();
                            if(expectedCount.get() < 0) {
                                expectedCount.set(DspHtmlWebView.getPreloadCount(htmlKey));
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
        AdLogger.debug("[BannerWebViewClient]shouldOverrideUrlLoading" + " url:" + url);
        // Any http, https or market link is taken over by returning true, so the WebView never
        // navigates itself; other schemes return false and load in place.
        if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("market")) {
            return false;
        }
        // With skipOpen set, the tapped URL is only reported.
        if (skipOpen) {
            if (listener != null) {
                listener.onAdShow(url);
            }
            return true;
        }

        // jump_by_s2s pages carry their own click URLs: the store link is opened asynchronously
        // and the click URL is followed with tracking, while the tapped URL itself is never
        // opened.
        final String jumpType = DspHtmlWebView.getJumpType(htmlKey);
        if (!TextUtils.isEmpty(jumpType) && jumpType.equals("jump_by_s2s")) {

            String gpClickUrl = DspHtmlWebView.getGooglePlayS2s(htmlKey);
            if (!TextUtils.isEmpty(gpClickUrl)) {
                DspHtmlWebView.openGooglePlayAsync(context, gpClickUrl, bidding, adUnitId, requestId);
            }

            String clickUrl = DspHtmlWebView.getClickUrlS2s(htmlKey);
            if (!TextUtils.isEmpty(clickUrl)) {
                // Only failures and timeouts are logged here; the resolved URL is not used.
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

            // The listener gets the tapped URL on this path, not the stored click URL.
            if (listener != null) {
                listener.onAdShow(url);
            }
            return true;
        }

        // The stored click URL takes precedence, and the tapped URL is used only when none is
        // stored.
        String clickUrl = DspHtmlWebView.getClickUrl(htmlKey);
        if(TextUtils.isEmpty(clickUrl)) {
            clickUrl = url;
        }

        // Logs status -1 before opening; the callbacks then log 0 or 1 with milliseconds since
        // startTime.
        FirebaseLog.getInstance().trackGPOpenStatus(bidding,adUnitId,requestId,-1, clickUrl,"","http", "", 0);

        final long startTime = System.currentTimeMillis();
        final String finalClickUrl = clickUrl;
        // The result arrives by callback, so onAdShow below runs before the open succeeds or
        // fails.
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
