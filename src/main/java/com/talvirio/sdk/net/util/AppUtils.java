/*
 * Opens an ad's click-through link and reports the outcome to an OnAdClickOpenListener, alongside
 * small package, keyguard and screen queries. openAd picks the URL by the placement's ad type
 * through AdPlacementManager and hands it to openLink. openLink and its tracked twin
 * openTrackedLink first try to launch a deep link directly; otherwise they follow redirects
 * through UrlRedirectUtils, whose callbacks post the final URL to the main thread via the shared
 * mainHandler. There openUri/openTrackedUri handle intent URLs, and openUrl/openTrackedUrl handle
 * error pages, market links and web pages. Each listener notification is preceded by dismissing
 * the loading dialog, and the tracked paths log status to FirebaseLog: -1 on entry, 1 on success
 * or market hand-off, 0 on failure.
 */
package com.talvirio.sdk.net.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import java.util.List;

import com.talvirio.sdk.ads.configration.AdPlacementManager;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.entity.VideoAd;
import com.talvirio.sdk.ads.listener.OnAdClickOpenListener;
import com.talvirio.sdk.ads.listener.OnAdOpenListener;
import com.talvirio.sdk.click.market.ClickManager;
import com.talvirio.sdk.entity.KSAdEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.AiadMessage;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.net.model.Result;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.utils.LoadingDialogUtils;
import com.talvirio.sdk.utils.UrlRedirectUtils;

public class AppUtils {
    
    /**
     * Looks up this app's own PackageInfo with the given PackageManager flags and returns null if
     * the lookup throws NameNotFoundException, so callers must cope with null.
     */
    public static PackageInfo getPackageInfo(Context context, int flags) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info;
    }

    public static String getAppName(Context context) {
        try {
            final PackageInfo info = getPackageInfo(context, 0);
            // A null info from getPackageInfo throws here, and the catch turns that into an empty
            // string.
            return info.applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String getMarketUrl(Intent intent) {
        return "market://details?id=" + intent.getPackage();
    }

    /**
     * Narrows an intent parsed from an ad URL before launch: CATEGORY_BROWSABLE limits matches to
     * activities that accept browsable links, clearing component and selector stops the URI from
     * naming an exact target, and masking out the grant-URI-permission flags keeps the launched
     * activity from receiving access to this app's content URIs. The same intent is mutated and
     * returned.
     */
    private static Intent restrictParsedIntent(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return intent;
    }
    
    /**
     * Shows the loading dialog and opens the ad's link on a background thread
     * @param ad The clicked ad
     * @param listener The open result listener
     */
    public static void openAdAsync(final Context context, final NoxAd ad, final OnAdClickOpenListener listener) {
        // The dialog is shown before the work is queued; every listener callback along the open
        // paths dismisses it again.
        LoadingDialogUtils.showLoadingDialog(context);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The timeout of 10 is passed unchanged down to UrlRedirectUtils.
                openAd(context, ad, listener, 10);
            }
        };

        // Some listener callbacks therefore run on the pool thread, such as openAd's early
        // failures and a direct deep-link launch, while redirect-resolved URLs are handled on the
        // main thread.
        ThreadPool.getExecutor().submit(runnable);
    }
    
    /**
     * Opens the click-through link of the ad
     * @param ad The clicked ad
     * @param listener The open result listener
     */
    public static void openAd(Context context, NoxAd ad, OnAdClickOpenListener listener, int timeout) {
        // A missing ad or placement id fails with code -1 before any lookup.
        if(ad == null || TextUtils.isEmpty(ad.getPlacementId())) {
            if(listener != null) {
                LoadingDialogUtils.dismissLoadingDialog();
                listener.openFailed(-1, "placement info error");
            }
            return ;
        }
        String placementId = ad.getPlacementId();
        // The configured placement decides which source lookup is used to find the URL.
        PlacementEntity placement = AdPlacementManager.getInstance().getPlacement(placementId);
        if(placement == null) { //No placement configured
            if(listener != null) {
                LoadingDialogUtils.dismissLoadingDialog();
                listener.openFailed(2002, AiadMessage.getMsg(context, 2002));
            }
            return ;
        }
        // Stays null when the ad type is not 1 to 5 or the source lookup finds nothing, and is
        // still passed to openLink.
        String url = null;
        // Rewarded video, native and interstitial sources are looked up by ad id, while video and
        // banner sources are looked up by placement id.
        if(placement.getAdType() == 3) { //Reward video
            RewardedVideoAd videoAd = AdPlacementManager.getInstance().getCurrentRewardVideoPlacementSource(ad.getAdId());
            if(videoAd != null && videoAd.getEntity() != null) {
                url = videoAd.getEntity().getClickThrough();
            }
        } else if(placement.getAdType() == 1) { //video
            VideoAd videoAd = AdPlacementManager.getInstance().getCurrentVideoPlacementSource(placementId);
            if(videoAd != null && videoAd.getEntity() != null) {
                url = videoAd.getEntity().getClickThrough();
            }
        } else if(placement.getAdType() == 2) { //Native ad
            if(TextUtils.isEmpty(ad.getAdId())) { //No ad id to look up the source
                if(listener != null) {
                    LoadingDialogUtils.dismissLoadingDialog();
                    listener.openFailed(2002, AiadMessage.getMsg(context, 2002));
                }
                return ;
            }
            NativeAd nativeAd = AdPlacementManager.getInstance().getCurrentNativePlacementSource(ad.getAdId());
            if(nativeAd != null) {
                url = nativeAd.getLinkUrl();
            }
        } else if(placement.getAdType() == 4) { //Banner
            BannerAd bannerAd = AdPlacementManager.getInstance().getCurrentBannerPlacementSource(placementId);
            if(bannerAd != null)
                url = bannerAd.getClickThrough();
        } else if(placement.getAdType() == 5) { //Interstitial ad
            if(TextUtils.isEmpty(ad.getAdId())) { //No ad id to look up the source
                if(listener != null) {
                    LoadingDialogUtils.dismissLoadingDialog();
                    listener.openFailed(2002, AiadMessage.getMsg(context, 2002));
                }
                return ;
            }
            InterstitialAd interstitialAd = AdPlacementManager.getInstance().getCurrentInterstitialPlacementSource(ad.getAdId());
            if(interstitialAd != null) {
                // An interstitial carries either a video or a native source; the video
                // click-through is used when present.
                if(interstitialAd.getVideoSource() != null) {
                    url = interstitialAd.getVideoSource().getClickThrough();
                }else {
                    url = interstitialAd.getNativeSource().getLinkUrl();
                }
            }
        }
        openLink(context, listener, timeout, url);
    }

    public static void openLink(Context context, OnAdClickOpenListener listener, int timeout, String url) {
        try {
            Logger.debug("BannerContext", "Start Tracker Link : " + url);
            // Deep links that are not market links are tried first as a direct activity launch;
            // market links, web URLs and deep links no installed app can handle fall through to
            // redirect following.
            if (UrlRedirectUtils.isDeepLinkUrl(url) && !UrlRedirectUtils.isMarketUrl(url)) {
                Uri uri = Uri.parse(url);
                // On API 22 and up the URL is parsed with URI_ANDROID_APP_SCHEME, so android-app
                // URIs become package-targeted intents; older versions just wrap the URI in a VIEW
                // intent.
                Intent intent = Build.VERSION.SDK_INT >= 22 ? Intent.parseUri(uri.toString(), Intent.URI_ANDROID_APP_SCHEME) : new Intent("android.intent.action.VIEW", uri);
                restrictParsedIntent(intent);
                if (AppUtils.canResolveIntent(context, intent)) {
                    AppUtils.startIntent(context, url, intent, listener);
                    return;
                }
            }
            // The redirect chain is resolved with the caller's timeout, and LinkCallback receives
            // the final URL, the failure or the timeout.
            UrlRedirectUtils.followRedirect(url, timeout,
                    new LinkCallback(context, listener));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while parsing or dispatching is reported as code 2022.
            if (listener != null) {
                LoadingDialogUtils.dismissLoadingDialog();
                listener.openFailed(2022, AiadMessage.getMsg(context, 2022));
            }
        }
    }
    
    
    private static void startIntent(Context context, String url, Intent intent, OnAdClickOpenListener listener) {
        try {
            // NEW_TASK is required because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if(listener != null) {
                // Success is reported as soon as startActivity returns without throwing; the
                // loading dialog is dismissed first.
                LoadingDialogUtils.dismissLoadingDialog();
                listener.openSuccess();
            }
        } catch (Exception e) {
            // A failed launch, such as no matching activity, is reported as code -1.
            e.printStackTrace();
            if(listener != null) {
                LoadingDialogUtils.dismissLoadingDialog();
                listener.openFailed(-1, "activity not found");
            }
        }
    }
    
    /**
     * Open url
     *
     * @param context The context
     * @param url The redirect url
     * @param listener The redirect url callback listener
     */
    public static void openUri(Context context, String url, OnAdClickOpenListener listener) {
        try {
            // Parses the URL with URI_INTENT_SCHEME, so an intent URL can carry its package,
            // action and extras into the intent.
            Intent intent = Intent.parseUri(Uri.parse(url).toString(),
                    Intent.URI_INTENT_SCHEME);
            restrictParsedIntent(intent);
            if (canResolveIntent(context, intent)) {
                startIntent(context, url, intent, listener);
            } else {
                // When no installed activity matches, the intent's browser_fallback_url extra is
                // opened as a web page; without one the user is sent to the Play Store page of the
                // intent's package.
                url = intent.getStringExtra("browser_fallback_url");
                if (TextUtils.isEmpty(url)) {
                    url = getMarketUrl(intent);
                    openMarket(context, url, listener);
                } else {
                    openUrl(context, url, listener);
                }
            }
        } catch (Exception e) {
            // Parse errors and anything thrown during the launch or fallback fail with code -1.
            e.printStackTrace();
            if(listener != null) {
                LoadingDialogUtils.dismissLoadingDialog();
                listener.openFailed(-1, "uri syntax exception");
            }
        }
    }
    
    /**
     * Same flow as openLink, but it records open status through FirebaseLog at each step and
     * routes redirects through DeeplinkCallback, which keeps the original URL for reporting.
     */
    public static void openTrackedLink(final Context context, final String placementId, final String adId, final boolean isTracked, final OnAdClickOpenListener listener, int timeout, String url) {
        try {
            Logger.debug("BannerContext", "Start Tracker Link : " + url);
            FirebaseLog.getInstance().trackUrlOpenStatus(isTracked, adId, placementId, -1, url, "unknown", "");
            if (UrlRedirectUtils.isDeepLinkUrl(url) && !UrlRedirectUtils.isMarketUrl(url)) {
                Uri uri = Uri.parse(url);
                Intent intent = Build.VERSION.SDK_INT >= 22 ? Intent.parseUri(uri.toString(), Intent.URI_ANDROID_APP_SCHEME) : new Intent("android.intent.action.VIEW", uri);
                restrictParsedIntent(intent);
                if (AppUtils.canResolveIntent(context, intent)) {
                    AppUtils.startTrackedIntent(context, isTracked, adId, placementId, url, intent, listener);
                    return;
                }
            }
            // The tracked redirect variant also receives the ids and the tracked flag.
            UrlRedirectUtils.followRedirectWithTrack(url, placementId, adId, isTracked, timeout,
                    new DeeplinkCallback(context, isTracked, adId, placementId, listener, url));
        }catch (Exception e) {
            e.printStackTrace();
            if(listener != null) {
                LoadingDialogUtils.dismissLoadingDialog();
                listener.openFailed(2022, AiadMessage.getMsg(context, 2022));
            }
            // The failure is logged only after the listener has been told.
            FirebaseLog.getInstance().trackUrlOpenStatus(isTracked, adId, placementId, 0, url, "unknown", e.toString());
        }
    }
    
    /**
     * Tracked version of startIntent: status 1 with channel deeplink is logged only after
     * startActivity returns; otherwise status 0 is logged with the exception text.
     */
    private static void startTrackedIntent(Context context, boolean isTracked, String adId,
            String placementId, String url, Intent intent, OnAdClickOpenListener listener) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            FirebaseLog.getInstance().trackUrlOpenStatus(isTracked, adId, placementId, 1, url, "deeplink", "");
            if(listener != null) {
                LoadingDialogUtils.dismissLoadingDialog();
                listener.openSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseLog.getInstance().trackUrlOpenStatus(isTracked, adId, placementId, 0, url, "deeplink", e.toString());
            if(listener != null) {
                LoadingDialogUtils.dismissLoadingDialog();
                listener.openFailed(-1, "activity not found");
            }
        }
    }
    
    /**
     * Tracked counterpart of openUri with the same resolve, browser-fallback and market order.
     */
    public static void openTrackedUri(Context context, boolean isTracked, String adId, String placementId, String url, OnAdClickOpenListener listener) {
        try {
            Intent intent = Intent.parseUri(Uri.parse(url).toString(),
                    Intent.URI_INTENT_SCHEME);
            restrictParsedIntent(intent);
            if (canResolveIntent(context, intent)) {
                startTrackedIntent(context, isTracked, adId, placementId, url, intent, listener);
            } else {
                // The fallback is kept apart from url so the market-status log still names the
                // link that failed to resolve.
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (TextUtils.isEmpty(fallbackUrl)) {
                    // Status 1 is logged before openMarket runs, so it records the hand-off to the
                    // market, not whether the market actually opened.
                    FirebaseLog.getInstance().trackUrlOpenStatus(isTracked, adId, placementId, 1, url, "http", "market");
                    openMarket(context, getMarketUrl(intent), listener);
                } else {
                    openTrackedUrl(context, isTracked, adId, placementId, fallbackUrl, listener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseLog.getInstance().trackUrlOpenStatus(isTracked, adId, placementId, 0, url, "deeplink", e.toString());
            if(listener != null) {
                LoadingDialogUtils.dismissLoadingDialog();
                listener.openFailed(-1, "uri syntax exception");
            }
        }
    }
    
    /**
     * Returns true when at least one activity matches the intent; any PackageManager error counts
     * as unresolvable.
     */
    private static boolean canResolveIntent(Context context, Intent intent) {
        try {
            List<ResolveInfo> resolvedActivities = context.getPackageManager()
                    .queryIntentActivities(intent, 0);
            return !resolvedActivities.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Existence is tested by asking for the package's info; GET_UNINSTALLED_PACKAGES also matches
     * packages removed but still keeping data, and any exception means not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception localException) {
            return false;
        }
    }
    
    private static boolean isErrorPage(String url) {
        if(TextUtils.isEmpty(url)) return true;
        int i = url.indexOf("?");
        String filterUrl = url;
        if(i > 0) {
            filterUrl = url.substring(0, i);
        }
        return filterUrl.trim().contains("404.html") || filterUrl.trim().contains("505.html");
    }
    /**
     * Returns null instead of throwing if the package name lookup fails.
     */
    public static String getPackageName(Context context) {
        String pkgName = null;
        try {
            pkgName = context.getPackageName();
        } catch (Exception e) {
        }
        return pkgName;
    }
    /**
     * Open url
     * @param context   The context
     * @param url       The redirect url
     * @param listener  The redirect url callback listener
     */
    public static void openUrl(Context context, String url, OnAdClickOpenListener listener) {
        // Error pages fail with code 2003 before any launch is tried.
        if(isErrorPage(url)) {
            if(listener != null) {
                LoadingDialogUtils.dismissLoadingDialog();
                listener.openFailed(2003, AiadMessage.getMsg(context, 2003));
            }
            return ;
        }else if(UrlRedirectUtils.isMarketUrl(url)) { //Google play redirection
            openMarket(context, url, listener);
        }else { //The web page redirection
            // The dialog is dismissed here whether or not a listener is set.
            boolean res = openUrlIntent(context, url);
            LoadingDialogUtils.dismissLoadingDialog();
            if(res) {
                if(listener != null)
                    listener.openSuccess();
            }else {
                if(listener != null)
                    listener.openFailed(2022, AiadMessage.getMsg(context, 2022));
            }
        }
    }
    
    public static void openTrackedUrl(Context context, boolean isTracked, String adId, String placementId, String url, OnAdClickOpenListener listener) {
        if(isErrorPage(url)) { //Report track data
            if(listener != null) {
                LoadingDialogUtils.dismissLoadingDialog();
                listener.openFailed(2003, AiadMessage.getMsg(context, 2003));
            }
            // Status 0 with reason bad url is logged after the listener is told.
            FirebaseLog.getInstance().trackUrlOpenStatus(isTracked, adId, placementId, 0, url, "http", "bad url");
            return ;
        }else if(UrlRedirectUtils.isMarketUrl(url)) { //To the Google Play redirect
            // Logged before the hand-off, regardless of whether the market opens.
            FirebaseLog.getInstance().trackUrlOpenStatus(isTracked, adId, placementId, 1, url, "unknown", "market");
            openMarket(context, url, listener);
        }else { //To the normal redirection
            boolean res = openUrlIntent(context, url);
            LoadingDialogUtils.dismissLoadingDialog();
            if(res) { //Success
                FirebaseLog.getInstance().trackUrlOpenStatus(isTracked, adId, placementId, 1, url, "unknown", "browser");
                if(listener != null)
                    listener.openSuccess();
            }else { //fail
                FirebaseLog.getInstance().trackUrlOpenStatus(isTracked, adId, placementId, 0, url, "unknown", "open browser failed");
                if(listener != null)
                    listener.openFailed(2022, AiadMessage.getMsg(context, 2022));
            }
        }
    }

    /**
     * Sends a plain VIEW intent for the URL with NEW_TASK and reports only whether startActivity
     * threw; true means the system accepted the launch, not that a page loaded.
     */
    public static boolean openUrlIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AdLogger.debug("open google play url:" + url);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns this app's versionName, or null when the lookup fails.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();

        PackageInfo packInfo;
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    
    /**
     * Main-thread handler created lazily by the first resolved redirect and then shared by
     * LinkCallback and DeeplinkCallback, so resolved URLs are opened on the main thread.
     */
    static Handler mainHandler;
    
    /**
     * Receives the outcome of UrlRedirectUtils.followRedirect started by openLink.
     */
    static final class LinkCallback implements UrlRedirectUtils.RedirectCallback {
        final Context context;
        final OnAdClickOpenListener listener;
        
        LinkCallback(Context context, OnAdClickOpenListener listener) {
            this.context = context;
            this.listener = listener;
        }
        @Override
        public void onUrlResolved(String link) {
            // With a null context the resolved URL is dropped and no listener callback follows.
            if(context != null) {
                if(mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                mainHandler.post(new LinkRunnable(this, link));
            }
        }
        
        @Override
        public void onFailure(String url, int code, String msg) {
            // Redirect failures pass the code and message from UrlRedirectUtils straight to the
            // listener.
            if (null != listener) {
                LoadingDialogUtils.dismissLoadingDialog();
                listener.openFailed(code, msg);
            }
        }
        
        @Override
        public void onTimeout(String url) {
            if (null != listener) {
                LoadingDialogUtils.dismissLoadingDialog();
                // Timeouts are reported as code -3.
                listener.openFailed(-3, "timeout");
            }
        }
        
        /**
         * Runs on the main thread and picks the opener by URL kind: URLs that isIntentUrl accepts
         * go to openUri for resolution and fallback, all others go to openUrl.
         */
        static final class LinkRunnable implements Runnable {
            final LinkCallback owner;
            final String url;
            
            LinkRunnable(LinkCallback owner, String url) {
                this.owner = owner;
                this.url = url;
            }
            @Override
            public void run() {
                if(UrlRedirectUtils.isIntentUrl(url)) {
                    openUri(owner.context, url, owner.listener);
                }else {
                    openUrl(owner.context, url, owner.listener);
                }
            }
        }
    }
    
    /**
     * Tracked counterpart of LinkCallback used by openTrackedLink; it also logs failures and
     * timeouts to FirebaseLog against the primary link rather than the resolved one.
     */
    static final class DeeplinkCallback implements UrlRedirectUtils.RedirectCallback {
        final Context context;
        final OnAdClickOpenListener listener;
        final String url; //Primary link
        final boolean isTracked;
        final String adId;
        final String placementId;
        
        DeeplinkCallback(Context context, boolean isTracked, String adId, String placementId, OnAdClickOpenListener listener, String url) {
            this.context = context;
            this.isTracked = isTracked;
            this.adId = adId;
            this.placementId = placementId;
            this.listener = listener;
            this.url = url;
        }
        @Override
        public void onUrlResolved(String link) {
            if(context != null) {
                if(mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                mainHandler.post(new DeeplinkRunnable(this, link));
            }
        }
        
        @Override
        public void onFailure(String url, int code, String msg) {
            if (null != listener) {
                LoadingDialogUtils.dismissLoadingDialog();
                listener.openFailed(code, msg);
            }
            // The reason joins code and message with no separator, e.g. 404 and Not Found give
            // 404Not Found.
            FirebaseLog.getInstance().trackUrlOpenStatus(isTracked, adId, placementId, 0, this.url, "http", code+msg);
        }
        
        @Override
        public void onTimeout(String url) {
            if (null != listener) {
                LoadingDialogUtils.dismissLoadingDialog();
                listener.openFailed(-3, "timeout");
            }
            FirebaseLog.getInstance().trackUrlOpenStatus(isTracked, adId, placementId, 0, this.url, "http", "timeout");
        }
        
        /**
         * Same dispatch as LinkRunnable, but through the tracked open methods with the owner's ids
         * and tracked flag.
         */
        static final class DeeplinkRunnable implements Runnable {
            final DeeplinkCallback owner;
            final String url; //Url resolved by the redirect
            
            DeeplinkRunnable(DeeplinkCallback owner, String url) {
                this.owner = owner;
                this.url = url;
            }
            
            @Override
            public void run() {
                if(UrlRedirectUtils.isIntentUrl(url)) {
                    openTrackedUri(owner.context, owner.isTracked, owner.adId, owner.placementId, url, owner.listener);
                }else {
                    openTrackedUrl(owner.context, owner.isTracked, owner.adId, owner.placementId, url, owner.listener);
                }
            }
        }
    }
    
    /**
     * Returns false when the keyguard service is unavailable or the call throws.
     */
    public static boolean isKeyguardLocked(Context context) {
        try {
            final KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return km.inKeyguardRestrictedInputMode();
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Defaults to true on any error, so callers treat an unknown state as screen on.
     */
    public static boolean isScreenOn(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isScreenOn();
        }catch (Exception e) {
            return true;
        }
    }
    
    /**
     * ClickManager performs the market launch; result code 2031 is the only success, and any other
     * code is reported as 2022. The dialog is dismissed in the callback even when there is no
     * listener.
     */
    private static void openMarket(Context context, String url, final OnAdClickOpenListener listener) {
        Logger.info("AppUtils", "doOpenMarket");
        ClickManager.getInstance().openMarket(context, url,
                new OnAdOpenListener() {
                    @Override
                    public void finish(Result<KSAdEntity> result) {
                        LoadingDialogUtils.dismissLoadingDialog();
                        if (result.getCode() == 2031) {
                            if(listener != null)
                                listener.openSuccess();
                        } else if(listener != null)
                            listener.openFailed(2022, AiadMessage.getMsg(context, 2022));
                    }
                });
    }
}
