/*
 * Renders an HTML ad in a WebView and reports load, show and impression events to optional
 * listeners. The constructor stores the placement, ad and offline values and then calls
 * setupWebView, which applies settings, hides scroll bars and installs a BannerWebViewClient plus
 * a ProgressWebChromeClient that calls back into this view. Page progress reaching 100 triggers
 * onLoadFinished, which reports the impression only once per view. Listener fields are read when
 * events arrive, so they may be set any time before the events they should receive. Static helpers
 * read values from meta tags in ad HTML, and openGooglePlayAsync hands a store link to a
 * background GpS2sJumpThread.
 */
package com.talvirio.sdk.ads.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.talvirio.sdk.ads.dsp.BannerWebViewClient;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.net.request.DownloadManager;
import com.talvirio.sdk.setting.remote.RemoteSettings;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.net.util.ThreadPool;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.DeviceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DspHtmlWebView extends BaseWebView implements WebViewCallback {

    /**
     * Set on the first onLoadFinished and never cleared, so later loads in the same view report no
     * further impression from that path.
     */
    private boolean isLoadFinished = false;
    private boolean isOfflineMode = false;
    private String placementId;

    /**
     * Receives cache outcomes from onCachedSuccess and onCachedFailed; when null those outcomes
     * are only logged.
     */
    private OfflineAdLoadListener offlineAdLoadListener;

    /**
     * Null-checked before each use, so show, error and impression events are dropped while it is
     * unset.
     */
    private OfflineAdShowListener offlineAdShowListener;
    /**
     * Replaced on every setupWebView run; loadHtml configures whichever instance is current.
     */
    private BannerWebViewClient webClient;

    private Context context;
    private String adId;

    /**
     * setupWebView must run after the fields are assigned, because the BannerWebViewClient it
     * builds is given placementId, adId, isOfflineMode and context at that moment.
     */
    public DspHtmlWebView(Context context,String placementId,String adId,String html,boolean offlineMode) {
        super(context);
        this.placementId = placementId;
        this.adId = adId;
        this.isOfflineMode = offlineMode;
        this.context = context;

        if (!TextUtils.isEmpty(html)){

        }

        setupWebView();
    }

    /**
     * Returns the content of the first meta tag named click_url, or null when none matches; for
     * example <meta name="click_url" content="abc"> gives abc. The lookbehind allows at most one
     * whitespace between meta, name and content, and name must come before content.
     */
    public static String getClickUrl(String html){
        String clickUrl = findFirstMatch("(?<=meta\\s?name=\\\"click_url\\\"\\s?content=\\\").*?(?=\\\")",html);

        return clickUrl;

    }

    /**
     * Compiles the pattern on each call and returns the whole first match (group 0), or null if
     * there is none; a null s makes Pattern.matcher throw NullPointerException.
     */
    private static String findFirstMatch(String patternString, String s) {
        Matcher matcher = Pattern.compile(patternString).matcher(s);
        return matcher.find() ? matcher.group(0) : null;
    }


    /**
     * Resolves and opens the Google Play link on a background thread, tracking the result.
     */
    public static void openGooglePlayAsync(Context context, String url,
                                           boolean isSkip, String pId, String aId){

        // Each call starts a new thread, so the redirect lookup and the store open run off the
        // caller's thread.
        new GpS2sJumpThread(isSkip, pId, aId,url,context).start();
    }



    /**
     * Same meta lookup as getClickUrl, for the tag named click_url_s2s; null when absent.
     */
    public static String getClickUrlS2s(String html){
        String clickUrlS2s = findFirstMatch("(?<=meta\\s?name=\\\"click_url_s2s\\\"\\s?content=\\\").*?(?=\\\")",html);
        return clickUrlS2s;
    }


    /**
     * Reads the google_play_s2s meta content with the same lookup; null when absent.
     */
    public static String getGooglePlayS2s(String html){
        String gpIdentifier = findFirstMatch("(?<=meta\\s?name=\\\"google_play_s2s\\\"\\s?content=\\\").*?(?=\\\")",html);
        return gpIdentifier;
    }

    /**
     * Also turns zoom off; since setupWebView calls configureWebSettings first, this overrides its
     * setSupportZoom(true).
     */
    private void hideScrollBars()
    {
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);
        getSettings().setSupportZoom(false);
    }

    /**
     * Returns the jump_type meta content as a raw string, for example content="1" gives "1"; null
     * when absent.
     */
    public static String getJumpType(String html){
        String jumpType = findFirstMatch("(?<=meta\\s?name=\\\"jump_type\\\"\\s?content=\\\").*?(?=\\\")",html);

        return jumpType;
    }


    /**
     * JavaScript and DOM storage are enabled for ad scripts, while file and content access are all
     * turned off.
     */
    private void configureWebSettings()
    {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // setMixedContentMode exists only from API 21, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * Counts the comma-separated items in the preLoad meta content after dropping its first and
     * last characters, for example "[a,b,c]" becomes "a,b,c" and gives 3. A missing tag gives 0,
     * and any exception, such as null html or a value shorter than two characters, is caught and
     * also gives 0.
     */
    public static int getPreloadCount(String html) {
        try {
            String value = findFirstMatch("(?<=meta\\s?name=\\\"preLoad\\\"\\s?content=\\\").*?(?=\\\")",html);
            if (value == null){
                return 0;
            }

            return value.substring(1,value.length() - 1).split(",").length;

        } catch (Exception e) {

            return 0;
        }
    }

    /**
     * Runs from the constructor and again from setPlacementId; each run reapplies settings and
     * installs fresh clients.
     */
    private void setupWebView() {
        configureWebSettings();
        hideScrollBars();

        // The anonymous listener relays BannerWebViewClient events to offlineAdShowListener,
        // reading that field at event time.
        setWebViewClient(webClient = new BannerWebViewClient(context,placementId,adId,isOfflineMode,new OfflineAdShowListener() {
            @Override
            public void onAdShow(String adId) {

                // The network probe runs on the thread pool, so onAdShow returns without waiting
                // for it.
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        int responseCode = DownloadManager.getInstance().getResponseCode(RemoteSettings.PROBE_URL);
                        String type = DeviceUtils.getConnectionTypeString(context);

                        // A 200 response from PROBE_URL is logged as reachable; any other code is
                        // logged as not reachable, each with the current connection type.
                        if (responseCode == 200) {
                            FirebaseLog.getInstance().trackDspShowNetState(placementId, DspHtmlWebView.this.adId, true, NetworkUtils.isNetworkAvailable(context), type,true);
                        }else {
                            FirebaseLog.getInstance().trackDspShowNetState(placementId,DspHtmlWebView.this.adId,false,NetworkUtils.isNetworkAvailable(context),type,true);
                        }
                    }
                });


                if (offlineAdShowListener != null){
                    // The listener is given this view's placementId.
                    offlineAdShowListener.onAdShow(placementId);
                }

                if (isOfflineMode) {

                }
            }

            @Override
            public void onAdError(int errorCode, String errorMsg) {
                if (offlineAdShowListener != null){
                    offlineAdShowListener.onAdError(errorCode, errorMsg);
                }
            }

            @Override
            public void onAdImpression() {
                // Impressions also reach the listener from onLoadFinished, so it can receive this
                // event from both paths.
                if (offlineAdShowListener != null){
                    offlineAdShowListener.onAdImpression();
                }

                if (isOfflineMode) {

                }
            }
        }));
        // Passing this view as the callback makes progress 100 call onLoadFinished.
        setWebChromeClient(new ProgressWebChromeClient(this));
    }


    @Override
    public void onLoadFinished() {
        AdLogger.debug("[DspHtmlWebView] onLoadFinished --- isLoadFinished:" + isLoadFinished +",offlineAdShowListener:" + offlineAdShowListener);
        // The guard keeps the impression to one per view even when progress reaches 100 again.
        if (!isLoadFinished){
            isLoadFinished = true;

            if (offlineAdShowListener != null){
                offlineAdShowListener.onAdImpression();
            }


        }
    }

    @Override
    public void onCachedSuccess(CachedWebResult webResult) {
        AdLogger.debug("[DspHtmlWebView] onCachedSuccess");
        if (offlineAdLoadListener != null){
            offlineAdLoadListener.onLoadSuccess(webResult);
        }
    }

    /**
     * The client's skip flag and HTML key are set before loading so they apply to this page. A
     * null base URL loads the data as about:blank, so relative links in the HTML do not resolve
     * against a server.
     */
    public void loadHtml(boolean needMark,String html){
        if (webClient != null) {
            webClient.setSkipOpen(needMark);
            webClient.setHtmlKey(html);
        }

        loadDataWithBaseURL(null,html,"text/html","utf-8",null);
    }


    @Override
    public void onCachedFailed() {
        AdLogger.debug("[DspHtmlWebView] onCachedFailed");
        if (offlineAdLoadListener != null){
            offlineAdLoadListener.onLoadFailed();
        }
    }

    /**
     * Same as loadHtml with needMark set to false.
     */
    public void loadAd(String html){
        loadHtml(false,html);
    }


    public void setOfflineAdLoadListener(OfflineAdLoadListener listener){
        this.offlineAdLoadListener = listener;
    }

    public void setOfflineAdShowListener(OfflineAdShowListener listener){
        this.offlineAdShowListener = listener;
    }

    /**
     * Rebuilds the web client so it carries the new placementId; call this before loadHtml, since
     * the new client only gets its skip flag and HTML key from a later loadHtml.
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        setupWebView();
    }
}
