/*
 * Drives the offline ad page in the web view. It reports the first finished page as an impression,
 * the first main-frame load error as an error, and each tapped http, https or market link as a
 * click through OfflineAdShowListener. Subresource requests are answered from files cached per
 * placement, but only while a file's length matches the size recorded for it in the key-value
 * store. When the activity has no deep link, taps are opened here, either through the
 * server-to-server flow named by the ad HTML's jump type or by opening the ad's click URL; with a
 * deep link, opening is left to the listener.
 */
package com.talvirio.sdk.ads.offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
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
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.net.util.UrlHasher;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.MmkvStore;
import com.talvirio.sdk.utils.UrlRedirectUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class OfflineWebViewClient extends WebViewClient {

    private OfflineAdShowListener listener;
    /**
     * Set by the first onPageFinished; later page loads through the same client do not report
     * again.
     */
    private boolean impressionReported = false;
    /**
     * Set by the first main-frame error, so onAdError fires at most once per client.
     */
    private boolean errorReported = false;
    private Context context;
    private String adHtml;
    private String placementId;
    /**
     * Fixed at construction from the activity's deep link.
     */
    private boolean hasDeepLink = false;

    public OfflineWebViewClient(Context context, String adHtml, String placementId, boolean hasDeepLink,
                                OfflineAdShowListener listener) {
        this.context = context;
        this.adHtml = adHtml;
        this.placementId = placementId;
        this.hasDeepLink = hasDeepLink;
        this.listener = listener;
    }

    /**
     * Starts a new thread on each call. It asks UrlRedirectUtils for the redirect location of url,
     * then opens url through AppUtils.openUrl with a listener that only logs.
     */
    public void openStore(final String url) {
        new Thread() {
            @Override
            public void run() {
                AdLogger.log("async open gp start");
                final UrlRedirectUtils.RedirectCallback callback = new UrlRedirectUtils.RedirectCallback() {

                    @Override
                    public void onUrlResolved(String resolvedUrl) {

                    }

                    @Override
                    public void onFailure(String originalUrl, int responseCode, String message) {

                    }

                    @Override
                    public void onTimeout(String s2sClickServerUrl) {

                    }
                };
                final OnAdClickOpenListener listener = new OnAdClickOpenListener() {
                    @Override
                    public void openSuccess() {
                        AdLogger.log("google s2s jump success");
                    }

                    @Override
                    public void openFailed(int code, String message) {
                        AdLogger.log("google s2s jump false");
                    }
                };
                UrlRedirectUtils.fetchRedirectLocation(url, callback);
                long end = System.currentTimeMillis();
                AppUtils.openUrl(context, url, listener);
            }
        }.start();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        AdLogger.log("[MyWebViewClient]onPageFinished url:"+url);
        if (!impressionReported) {
            impressionReported = true;
            if (listener != null) {
                listener.onAdImpression();
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        AdLogger.log("[MyWebViewClient]onPageStarted url:"+url);
    }

    /**
     * Only main-frame errors count (a null request is treated as one), and only the first is
     * reported. Below API 23 the code stays -1 and the message empty; any exception in here is
     * printed and dropped.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        try {
            if (request != null && !request.isForMainFrame()) {
                return;
            }
            if (!errorReported) {
                errorReported = true;
                if (listener != null) {
                    int code = -1;
                    String message = "";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        code = error.getErrorCode();
                        message = error.getDescription().toString();
                    }
                    listener.onAdError(code, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String url = request.getUrl().toString();
            if (!TextUtils.isEmpty(url)) {
                String urlStr = "";
                String type = url.substring(url.lastIndexOf(".") + 1);
                String pid = "Telnono/cache/" + placementId;
                // The cache name is the URL hash plus that suffix, looked up under a folder built
                // from placementId.
                urlStr = UrlHasher.hash(url) + "." + type;
                File file = CacheManager.getInstance(view.getContext()).getCachedFile(urlStr, pid);
                if (file != null) {
                    AdLogger.log("[MyWebViewClient]shouldInterceptRequest cached file:"+file.getAbsolutePath());
                    try {
                        long length = file.length();

                        // The default -1 never equals a real file length, so a file with no
                        // recorded size is not served. A mismatch, such as 2048 recorded against
                        // 1024 on disk, also falls through to the normal load.
                        long cacheLen = MmkvStore.getInstance(context)
                                .getLong("offline_file_size_sp", urlStr, -1L);
                        if (cacheLen == length) {
                            FileInputStream fetcher = new FileInputStream(file);
                            // The MIME type comes from the cached file's own extension, and UTF-8
                            // is declared for every type.
                            WebResourceResponse resourceResponse = new WebResourceResponse(
                                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                            MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath())
                                    ),
                                    "UTF-8", fetcher
                            );
                            return resourceResponse;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The default implementation calls the String overload below, which skips its lookup on
        // API 21 and up, so a request is never looked up twice.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Same cache rules as the overload above, but only below API 21, where the platform calls
        // this overload directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String urlStr = "";
            String type = url.substring(url.lastIndexOf(".") + 1);
            String pid = "Telnono/cache/" + placementId;
            urlStr = UrlHasher.hash(url) + "." + type;
            File file = CacheManager.getInstance(view.getContext()).getCachedFile(UrlHasher.hash(url) + "." + type, pid);
            if (file != null) {
                try {
                    long length = file.length();
                    long cacheLen = MmkvStore.getInstance(context)
                            .getLong("offline_file_size_sp", urlStr, -1L);
                    if (cacheLen == length) {
                        FileInputStream fetcher = new FileInputStream(file);
                        WebResourceResponse resourceResponse = new WebResourceResponse(
                                MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                        MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath())
                                ),
                                "UTF-8", fetcher
                        );
                        return resourceResponse;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Returning true keeps the web view from navigating for http, https and market URLs; any other
     * scheme returns false and loads inside the page.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AdLogger.log("[MyWebViewClient]shouldOverrideUrlLoading url:"+url);
        if (url.startsWith("http") || url.startsWith("https") || url.startsWith("market")) {
            // With a deep link none of this block runs; only onAdShow at the end fires, and the
            // activity decides what to open.
            if (!hasDeepLink) {
                String jumpType = HtmlMetaParser.parseJumpType(adHtml);
                // The s2s flow opens the store URL from the HTML on a new thread, follows the s2s
                // click URL, tracks and reports the click, then returns before the generic open
                // below.
                if (!TextUtils.isEmpty(jumpType) && jumpType.equals("jump_by_s2s")) {
                    String gpUrl = HtmlMetaParser.parseGooglePlayS2s(adHtml);
                    if (!TextUtils.isEmpty(gpUrl)) {
                        openStore(gpUrl);
                    }
                    String s2sClickUrl = HtmlMetaParser.parseClickUrlS2s(adHtml);
                    if (!TextUtils.isEmpty(s2sClickUrl)) {
                        UrlRedirectUtils.followRedirect(s2sClickUrl, 10, new UrlRedirectUtils.RedirectCallback() {
                            @Override
                            public void onUrlResolved(String resolvedUrl) {

                            }

                            @Override
                            public void onFailure(String originalUrl, int responseCode, String message) {

                            }

                            @Override
                            public void onTimeout(String s2sClickServerUrl) {

                            }
                        });
                    }
                    // The tracked value is the jump type joined directly with the store URL.
                    FirebaseLog.getInstance().trackOfflineClickMaybe(placementId,jumpType + gpUrl);
                    if (listener != null) {
                        listener.onAdShow(url);
                    }
                    return true;
                }


                // A click URL from the ad HTML replaces the tapped URL, and that replaced value is
                // also what onAdShow receives at the end.
                String clickUrl = HtmlMetaParser.parseClickUrl(adHtml);
                if (!TextUtils.isEmpty(clickUrl)) {
                    url = clickUrl;
                }

                // This local listener hides the field inside this block; the call after the block
                // uses the field.
                OnAdClickOpenListener listener = new OnAdClickOpenListener() {

                    @Override
                    public void openSuccess() {
                        AdLogger.log("offline url open success");
                    }

                    @Override
                    public void openFailed(int code, String message) {
                        AdLogger.log("offline url open failed");
                    }
                };
                AppUtils.openLink(view.getContext(), listener, 10, url);
                FirebaseLog.getInstance().trackOfflineClickMaybe(placementId,url);
            }
            if (this.listener != null) {
                listener.onAdShow(url);
            }
            return true;
        }
        return false;
    }


}
