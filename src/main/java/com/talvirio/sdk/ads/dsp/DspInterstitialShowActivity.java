/*
 * Shows a bidding ad's HTML creative full-screen in a WebView and reports impression, click and
 * close to the show listener that BiddingManager holds for the placement. onCreate reads the HTML,
 * placement, request id, deep link and offline flag from the Intent, then builds a
 * DspInterstitialWebViewClient whose callbacks drive impression reporting and link opening. A tap
 * on the ad opens the deep link through AppUtils.openTrackedLink, and falls back to the click url
 * when that open fails or when there is no deep link. The close button, the page's JavaScript "wv"
 * bridge and onDestroy all lead into notifyClose, which the closeNotified flag limits to one close
 * callback per activity.
 */
package com.talvirio.sdk.ads.dsp;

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
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.offline.OfflineAdWebView;
import com.talvirio.sdk.ads.web.OfflineAdShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.net.request.DownloadManager;
import com.talvirio.sdk.setting.remote.RemoteSettings;
import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.net.util.ThreadPool;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.DeviceUtils;

public class DspInterstitialShowActivity extends Activity {

    /**
     * Set by the first notifyClose call, so that closing through the button, JavaScript and
     * onDestroy together still reports onInterstitialClose once.
     */
    private boolean closeNotified = false;

    private String deepLink;
    private String pendingDeepLink;
    private String requestId;
    private ImageView closeButton;

    private String adHtml;
    private String placementId;
    private OfflineAdWebView webView;

    private boolean isOffline = false;
    private boolean deepLinkPending = false;

    private WebViewClient createWebViewClient() {
        // Computed once, when the client is built: true if the Intent carried a deep link or the
        // ad is offline. The listener below captures this value, and the client receives it too.
        boolean hasDeepLink = !TextUtils.isEmpty(deepLink) || isOffline;

        return new DspInterstitialWebViewClient(this, adHtml, placementId, requestId, hasDeepLink, isOffline, new OfflineAdShowListener() {
            @Override
            public void onAdImpression() {
                notifyImpression(placementId);

                if (isOffline) {
                }
            }

            @Override
            public void onAdError(int errcode, String errmsg) {

            }

            @Override
            public void onAdShow(final String url) {
                // The probe request and its logging run on a pool thread, off the thread that
                // delivered onAdShow. Only an exact 200 response is logged as reachable; any other
                // code is logged as unreachable, together with isNetworkAvailable and the
                // connection type.
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        int netResult = DownloadManager.getInstance().getResponseCode(RemoteSettings.PROBE_URL);
                        String netType = DeviceUtils.getConnectionTypeString(DspInterstitialShowActivity.this);

                        if (netResult == 200) {
                            FirebaseLog.getInstance().trackDspShowNetState(placementId, requestId, true, NetworkUtils.isNetworkAvailable(DspInterstitialShowActivity.this), netType, true);
                        } else {
                            FirebaseLog.getInstance().trackDspShowNetState(placementId, requestId, false, NetworkUtils.isNetworkAvailable(DspInterstitialShowActivity.this), netType, true);
                        }
                    }
                });

                // The click is reported before any link opens, whether or not a network is
                // available.
                notifyClick(placementId);
                if (NetworkUtils.isNetworkAvailable(DspInterstitialShowActivity.this)) {
                    // Links open only when the device reports a network and hasDeepLink was true
                    // at build time. For an offline ad with no deep link, openDeepLink falls
                    // through to openUrl.
                    if (hasDeepLink) {
                        openDeepLink(url);
                    }
                } else if (isOffline) {
                }
            }
        });
    }

    /**
     * Looks the listener up again on each call; if none is registered for the placement, the click
     * goes unreported.
     */
    private void notifyClick(String placementId) {
        OnInterstitialShowListener listener = BiddingManager.getInstance().getShowListener(placementId);

        if (listener != null) {
            listener.onInterstitialClick();
        }
    }

    private void initViews() {
        this.webView = (OfflineAdWebView) findViewById(R.id.nox_sdp_webview);

        closeButton = (ImageView) findViewById(R.id.nox_dsp_close_img);

        // When parseJumpType finds a non-empty jump type in the HTML the close button is hidden;
        // otherwise it is shown.
        if (!TextUtils.isEmpty(HtmlMetaParser.parseJumpType(adHtml)) && closeButton != null) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }

        // finish only schedules destruction, so notifyClose runs here before onDestroy, and
        // onDestroy then finds closeNotified already set.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DspInterstitialShowActivity.this.finish();

                notifyClose(placementId);
            }
        });
    }

    /**
     * Whichever close path calls this first wins; every later call does nothing.
     */
    private void notifyClose(String placementId) {
        if (!closeNotified) {
            closeNotified = true;

            OnInterstitialShowListener showListener = BiddingManager.getInstance().getShowListener(placementId);
            if (showListener != null) {
                showListener.onInterstitialClose();
            }
        }
    }

    /**
     * With no deep link this goes straight to the url. With one, openTrackedLink tries the deep
     * link, and openFailed retries with the url, so one tap can make two open attempts.
     */
    private void openDeepLink(final String url) {
        if (TextUtils.isEmpty(deepLink)) {
            this.openUrl(url);
        } else {
            AppUtils.openTrackedLink(this, requestId, placementId, isOffline, new OnAdClickOpenListener() {
                @Override
                public void openSuccess() {
                    Log.e("sampleads", "open deepLink success");
                }

                @Override
                public void openFailed(int errCode, String errMessage) {
                    Log.e("sampleads", "open deepLink failed code:" + errCode + ",message:" + errMessage);

                    DspInterstitialShowActivity.this.openUrl(url);
                }
            }, 5, deepLink);
        }
    }

    /**
     * The log line records the listener even when it is null, so the log shows whether the
     * impression had a receiver.
     */
    private void notifyImpression(String placementId) {
        OnInterstitialShowListener showListener = BiddingManager.getInstance().getShowListener(placementId);

        AdLogger.log("DspInterstitialShowActivityimpCallback" + " pid:" + placementId + ",listener:" + showListener);
        if (showListener != null) {
            showListener.onInterstitialImpression();
        }
    }

    /**
     * Failures here are only logged; there is no further fallback after the url.
     */
    private void openUrl(final String url) {
        AppUtils.openTrackedLink(this, requestId, placementId, isOffline, new OnAdClickOpenListener() {
            @Override
            public void openSuccess() {
                Log.e("sampleads", "open url success");
            }

            @Override
            public void openFailed(int errCode, String errMessage) {
                Log.e("sampleads", "open url failed code:" + errCode + ",message:" + errMessage);
            }
        }, 10, url);
    }

    /**
     * Exposed to page script as wv.closeActivity(). Clearing the client's static URL collections
     * means the next interstitial starts with empty sets.
     */
    @JavascriptInterface
    public void closeActivity() {
        DspInterstitialWebViewClient.requestedUrls.clear();
        DspInterstitialWebViewClient.legacyRequestedUrls.clear();

        this.finish();

        // Reported on the main thread, where onDestroy reports too, so closeNotified is checked and
        // set by one thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyClose(placementId);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();

        // A missing string extra arrives as null. A null or empty adHtml skips the whole WebView
        // setup below, leaving only the close button.
        this.isOffline = intent.getBooleanExtra("is_offline", false);
        this.adHtml = intent.getStringExtra("ad_html");
        String placementId = intent.getStringExtra("placementId");
        this.deepLink = intent.getStringExtra("ad_deep_link");
        this.requestId = intent.getStringExtra("request_id");

        this.setContentView(R.layout.activity_dsp_interstitial_show);

        this.placementId = placementId;

        this.initViews();

        FirebaseLog.getInstance().trackBiddingShowActivityCreate(placementId);

        AdLogger.log("DspInterstitialShowActivity" + "fill view set show listener" + " pid:" + placementId);

        if (webView != null && !TextUtils.isEmpty(this.adHtml)) {
            WebViewClient webViewClient = this.createWebViewClient();

            webView.setWebViewClient(webViewClient);

            webView.setHorizontalScrollBarEnabled(false);
            webView.setHorizontalScrollbarOverlay(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setVerticalScrollbarOverlay(false);

            WebSettings settings = webView.getSettings();
            // JavaScript is needed for the creative's script and the "wv" bridge. File and content
            // access are turned off, and mixed content is blocked on API 21 and above, where that
            // setting exists.
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(true);
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);

            if (Build.VERSION.SDK_INT >= 21) {
                settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            settings.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());

            // Registers this activity under the name "wv". From API 17 on, page script can call
            // only the methods annotated @JavascriptInterface, here closeActivity.
            webView.addJavascriptInterface(this, "wv");

            // With a null base URL, the HTML loads with about:blank as its origin.
            webView.loadDataWithBaseURL(null, this.adHtml, "text/html", "utf-8", null);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirebaseLog.getInstance().trackBiddingShowActivityDestroy(placementId, "dsp");

        // The static URL sets are cleared again here to cover exits that do not go through
        // closeActivity.
        DspInterstitialWebViewClient.requestedUrls.clear();
        DspInterstitialWebViewClient.legacyRequestedUrls.clear();

        // Covers destruction by the system or a finish from elsewhere; this does nothing if a
        // close was already reported.
        notifyClose(this.placementId);

        // The clients are detached before destroy so no callbacks reach the finished activity, and
        // the field is nulled so later code sees no view.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);

            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key skips super.onKeyDown, the activity's default back handling path, and is
        // reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before opening, so a later resume does not open the same link again.
        if (this.deepLinkPending && !TextUtils.isEmpty(pendingDeepLink) && NetworkUtils.isNetworkAvailable(this)) {
            this.deepLinkPending = false;
            this.openDeepLink(pendingDeepLink);
        }
    }

}
