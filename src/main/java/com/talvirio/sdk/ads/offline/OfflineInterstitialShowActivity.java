/*
 * Full-screen host for an offline interstitial ad. It loads ad HTML from the launching intent into
 * an OfflineAdWebView and reports impression, click and close events both to tracking and to the
 * OnInterstitialShowListener that OfflineAdManager holds for the placement id.
 * OfflineWebViewClient calls back through OfflineAdShowListener: onAdImpression after the first
 * finished page, and onAdShow on a tapped link. On a click with no network, NetworkTips is shown;
 * if the user chooses to connect, waitingNetwork and pendingUrl are kept so onResume can retry
 * once the network is back. The closed flag lets the close callback fire once, whichever of the
 * close image, the page's wv.closeActivity() bridge or onDestroy comes first.
 */
package com.talvirio.sdk.ads.offline;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.HtmlMetaParser;
import com.talvirio.sdk.ads.dsp.DspInterstitialWebViewClient;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.web.OfflineAdShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.net.util.ThreadPool;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.UrlRedirectUtils;

public class OfflineInterstitialShowActivity extends Activity {

    private OfflineAdWebView webView;
    private String adHtml;
    /**
     * Set by the first notifyClose; later calls return early.
     */
    private boolean closed = false;
    private ImageView closeImage;
    private String placementId;
    /**
     * Read by createWebViewClient and openDeepLink; when it is empty, openDeepLink goes straight
     * to openUrl.
     */
    private String deepLink;
    /**
     * Set when the user taps "Connect Internet"; onResume clears it once the network is available.
     */
    private boolean waitingNetwork = false;
    /**
     * Click URL held for the retry in onResume.
     */
    private String pendingUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_interstitial_show);

        Intent intent = getIntent();
        // The launcher must supply "ad_html" and "placementId"; initViews parses adHtml, so both
        // are read first.
        adHtml = intent.getStringExtra("ad_html");
        placementId = intent.getStringExtra("placementId");


        // Runs before any web view setup because it is what assigns webView.
        initViews();
        FirebaseLog.getInstance().trackOfflineShowActivityCreate(placementId);
        AdLogger.log("OfflineInterstitialShowActivity" + "fill view set show listener pid:" + placementId);

        WebViewClient webViewClient = createWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        // File and content access are off; the HTML comes from a string, and cached resources are
        // supplied by OfflineWebViewClient.shouldInterceptRequest instead of file URLs.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the page load http subresources whatever scheme the document has.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());


        // The bridge object is named "wv" and exposes only closeActivity; below API 17 it is not
        // added, so pages cannot call wv.closeActivity() there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void closeActivity() {
                    OfflineInterstitialShowActivity.this.closeActivity();
                }
            }, "wv");
        }
        // With a null base URL the page's origin is about:blank.
        webView.loadDataWithBaseURL(null, adHtml, "text/html", "utf-8", null);
    }

    /**
     * hasDeepLink is fixed from deepLink when the client is built; later changes to deepLink do
     * not reach OfflineWebViewClient.
     */
    private WebViewClient createWebViewClient() {
        boolean hasDeepLink = !TextUtils.isEmpty(deepLink);
        return new OfflineWebViewClient(this, adHtml, placementId, hasDeepLink, new OfflineAdShowListener() {

            @Override
            public void onAdShow(final String url) {
                // Each onAdShow counts as a click before the network check, so a click made
                // offline is still reported.
                notifyInterstitialClick(placementId);
                if (NetworkUtils.isNetworkAvailable(OfflineInterstitialShowActivity.this)) {
                    // Without a deep link nothing is opened here, because OfflineWebViewClient has
                    // already opened the link itself in that case.
                    if (hasDeepLink) {
                        openDeepLink(url);
                    }
                } else {
                    NetworkTips.showNetworkTips(OfflineInterstitialShowActivity.this, new NetworkTips.NetworkTipsCallback() {

                        @Override
                        public void onContinueClick() {
                            AdLogger.log("OfflineInterstitialShowActivity,network tips continue click");
                        }

                        @Override
                        public void onConnectClick() {
                            AdLogger.log("OfflineInterstitialShowActivity,network tips Connect network click");
                            // onResume picks these up when the user returns from the settings
                            // screen.
                            waitingNetwork = true;
                            pendingUrl = url;
                        }
                    });
                }
            }

            @Override
            public void onAdImpression() {
                notifyImpression(placementId);
            }

            @Override
            public void onAdError(int code, String message) {
                // Arrives at most once per client, and only for main-frame errors.
                String log = "web error:" + code + ",message:" + message;
                FirebaseLog.getInstance().trackOfflineShowError(placementId, log);
            }

        });
    }

    /**
     * Tracks the click, then forwards it to the placement's listener if one is registered.
     */
    private void notifyInterstitialClick(String placementId) {
        FirebaseLog.getInstance().trackOfflineInnerClick(placementId);
        OfflineAdManager manager = OfflineAdManager.getInstance();
        OnInterstitialShowListener callback = manager.getInterstitialListener(placementId);
        if (callback != null) {
            callback.onInterstitialClick();
        }
    }

    /**
     * Hides the close image when the ad HTML carries any non-empty jump type; the page then has to
     * close itself through wv.closeActivity().
     */
    private void initViews() {
        webView = findViewById(R.id.nox_offline_webview);
        closeImage = findViewById(R.id.nox_offline_close_img);
        String jumpType = HtmlMetaParser.parseJumpType(adHtml);
        if (!TextUtils.isEmpty(jumpType) && closeImage != null) {
            closeImage.setVisibility(View.GONE);
        } else {
            closeImage.setVisibility(View.VISIBLE);
        }

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish comes before notifyClose; the closed flag stops the later onDestroy from
                // reporting the close again.
                finish();
                notifyClose(placementId);
            }
        });
    }

    /**
     * Reached from the close image, closeActivity and onDestroy; only the first call tracks the
     * close and notifies the listener.
     */
    private void notifyClose(String placementId) {
        if (closed) {
            return;
        }
        closed = true;

        FirebaseLog.getInstance().trackOfflineClose(placementId);
        OfflineAdManager manager = OfflineAdManager.getInstance();

        OnInterstitialShowListener callback = manager.getInterstitialListener(placementId);
        if (callback != null) {
            callback.onInterstitialClose();
        }
    }

    /**
     * Falls back to openUrl(fallbackUrl) both when no deep link is set and when AppUtils.openLink
     * reports failure.
     */
    private void openDeepLink(final String fallbackUrl) {
        if (TextUtils.isEmpty(deepLink)) {
            openUrl(fallbackUrl);
            return;
        }

        OnAdClickOpenListener listener = new OnAdClickOpenListener() {
            @Override
            public void openSuccess() {
                Log.e("", "open deepLink success");
            }

            @Override
            public void openFailed(int code, String message) {
                Log.e("", "open deepLink failed code:" + code + ",message:" + message);
                openUrl(fallbackUrl);
            }
        };
        AppUtils.openLink(this, listener, 5, deepLink);
    }

    private void notifyImpression(String id) {
        FirebaseLog.getInstance().trackOfflineInnerShow(id);
        OfflineAdManager manager = OfflineAdManager.getInstance();

        OnInterstitialShowListener listener = manager.getInterstitialListener(id);
        // The listener reference is logged as well, so a placement with no registered listener
        // shows up as null.
        AdLogger.log("OfflineInterstitialShowActivity" + "impCallback pid:" + id + ",listener:" + listener);
        if (listener != null) {
            listener.onInterstitialImpression();
        }
    }

    /**
     * A failure here is only logged; there is no further fallback.
     */
    private void openUrl(String url) {
        OnAdClickOpenListener listener = new OnAdClickOpenListener() {
            @Override
            public void openSuccess() {
                Log.e("", "open url success");

            }

            @Override
            public void openFailed(int code, String message) {
                Log.e("", "open url failed code:" + code + ",message:" + message);
            }
        };
        AppUtils.openLink(this, listener, 10, url);
    }

    /**
     * Called from JavaScript on the WebView's bridge thread rather than the UI thread, so
     * notifyClose is posted with runOnUiThread. It first empties DspInterstitialWebViewClient's
     * shared static URL collections.
     */
    @JavascriptInterface
    public void closeActivity() {
        DspInterstitialWebViewClient.requestedUrls.clear();
        DspInterstitialWebViewClient.legacyRequestedUrls.clear();
        finish();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyClose(placementId);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // notifyClose here covers a finish the close paths did not report, such as the system
        // destroying the activity.
        FirebaseLog.getInstance().trackBiddingShowActivityDestroy(placementId, "offline");
        FirebaseLog.getInstance().trackOfflineShowActivityDestroy(placementId);
        notifyClose(placementId);
        // Loading is stopped and both clients are detached before destroy(), so no further
        // callbacks reach the old client.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Runs on ThreadPool's executor, off the UI thread. It asks UrlRedirectUtils for the redirect
     * location of the URL, then opens s2sClickServerUrl through AppUtils.openUrl with a listener
     * that only logs.
     */
    public void openGooglePlayAsync(final String s2sClickServerUrl) {
        ThreadPool.getExecutor().execute(new Runnable() {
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
                UrlRedirectUtils.fetchRedirectLocation(s2sClickServerUrl, callback);
                long end = System.currentTimeMillis();
                AppUtils.openUrl(OfflineInterstitialShowActivity.this, s2sClickServerUrl, listener);
            }
        });
    }

    /**
     * Back is not passed to super, so the default back handling never starts and Back does not
     * close the ad.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Retries a click left pending by NetworkTips. Example: an offline click on URL U, the user
     * taps Connect, turns on Wi-Fi and comes back. The network is now available, so waitingNetwork
     * is cleared; for jump type "jump_by_s2s" the store URL is opened and the s2s click URL
     * followed, and any other jump type calls openDeepLink(U). If the device is still offline, the
     * state is kept for the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!waitingNetwork) {
            return;
        }
        if (TextUtils.isEmpty(pendingUrl)) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(OfflineInterstitialShowActivity.this)) {
            waitingNetwork = false;
            String jumpType = HtmlMetaParser.parseJumpType(adHtml);
            if (!TextUtils.isEmpty(jumpType) && jumpType.equals("jump_by_s2s")) {
                String gpUrl = HtmlMetaParser.parseGooglePlayS2s(adHtml);
                if (!TextUtils.isEmpty(gpUrl)) {
                    openGooglePlayAsync(gpUrl);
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
            } else {
                openDeepLink(pendingUrl);
            }
        }
    }

}
