/*
 * Shows one banner placement inside this layout. It picks the ad from a bid winner or a fallback
 * chain, then renders it as a native template, an adapter banner, a DSP bid or an offline ad. A
 * public show call goes to startShow, which clears the source flags, wraps the caller listener
 * with reporting and calls showAd. On a first-level call, showAd releases earlier ads, asks
 * getCurrentNoxAd for the ad and dispatches it. getCurrentNoxAd sets the source flags and dspBid
 * that the dispatch, the click, impression and error reports, and the auto refresh read later, so
 * it must run before them. A count-down timer re-shows the placement while the view is visible.
 */
package com.talvirio.sdk.ads.banner.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.bidding.BiddingManager;
import com.talvirio.sdk.ads.bidding.event.BidEvent;
import com.talvirio.sdk.ads.bidding.dsp.DspBid;
import com.talvirio.sdk.ads.bidding.dsp.DspBidManager;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.ads.offline.OfflineAdManager;
import com.talvirio.sdk.ads.offline.SpecialOfflineManager;
import com.talvirio.sdk.ads.web.DspHtmlWebView;
import com.talvirio.sdk.adcache.AdCacheManager;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.AdSource;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.entity.AiadBanner;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.log.EventLogReporter;
import com.talvirio.sdk.log.mediationlog.MediationActionLog;
import com.talvirio.sdk.net.util.AppUtils;
import com.talvirio.sdk.net.util.DensityUtils;
import com.talvirio.sdk.net.util.Logger;
import com.talvirio.sdk.net.util.NetworkUtils;
import com.talvirio.sdk.net.util.UrlHasher;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManager;
import com.talvirio.sdk.rcconfig.ThirdSpecialMediationManagerHelper;
import com.talvirio.sdk.SdkLimitManager;
import com.ralrilor.utils.viewer.ViewerManager;
import com.ralrilor.utils.viewer.ads.adinfo.AdInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoxBannerView extends RelativeLayout {
    /**
     * Stored by setAdSize and returned by getBannerSize. It stays -1 until set, and nothing shown
     * here reads it when picking or sizing an ad.
     */
    private int bannerSize = -1;
    /**
     * The ad on screen, set by showAd from getCurrentNoxAd. The reporters read its ids and return
     * early, or fall into their catch, when it is null.
     */
    private NoxAd currentAd = null;
    /**
     * Holds every ad handed on by showAd, including ones that then fail the id checks. destroyAd
     * releases and empties it, and pullCachedAd searches it by ad id so a repeated ad does not
     * send a second show-start event.
     */
    private List<NoxAd> adList = new ArrayList<>();
    /**
     * Winning DSP bid copied from the bid event. When set, showAd passes it to
     * showBannerWithResult instead of the plain showBanner. Cleared by resetFlags and when web
     * content is released.
     */
    private DspBid dspBid;
    /**
     * When true, addAdFlag adds nothing and the native view is told to hide its own flag.
     */
    private boolean adFlagHidden = false;
    /**
     * Reporting wrapper around the caller listener. startShow builds it once and reuses it on
     * every later show.
     */
    private OnBannerShowListener bannerListener = null;
    /**
     * Per-show id that startShow hashes from the placement id and the current time, then sent with
     * the new-style SDK show event.
     */
    private String showId = "";

    //native Attr
    private int nativeBackground = 0;
    /**
     * Like nativeBackground above, these styling values use 0 for not set. showNativeAd applies
     * each only when it is nonzero, so a color whose int value is 0 is never applied.
     */
    private int nativeBackgroundColor = 0;
    private int nativeHeadlineColor = 0;
    private int nativeBodyColor = 0;
    /**
     * flag
     */
    private boolean biddingFlag = false;
    /**
     * Source flags. resetFlags clears them at each startShow, and each path of getCurrentNoxAd
     * sets one of them. Reporting checks them in the order bidding, third mediation, offline, then
     * cache, and the first true one picks the event. Auto refresh is skipped when third mediation,
     * offline or cache is set.
     */
    private boolean offlineFlag = false;
    private boolean cacheFlag = false;
    private boolean thirdMediationFlag = false;
    /**
     * Native template listeners keyed by ad id. A second ad with the same id replaces the earlier
     * entry, and releaseAd clears the map.
     */
    private Map<String, OnNativeShowListener> nativeListeners = new HashMap<>();
    /**
     * Native view reused across shows. setCustomNativeView replaces it, but showNativeAd swaps in
     * a fresh NoxNativeView when none is set or when the ad has a template type other than -1.
     */
    private NoxNativeView nativeView;
    /**
     * Pending refresh timer, or null. cancelAutoRefresh cancels it and sets it to null, and each
     * reschedule assigns a new one.
     */
    private BannerCountDownTimer refreshTimer = null;


    /**
     * The code-built constructors chain down to the three-argument one, with no attributes and
     * style 0.
     */
    public NoxBannerView(Context context) {
        this(context, null);
    }

    public NoxBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoxBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the highest-priced DSP bid for the placement. A BannerAd entity is consumed from
     * DspBidManager, a new prebid is requested, and the entity is returned for an adapter. An
     * SDKBidResponseEntity instead yields a minimal NoxAd with the placement id and the bid's ad
     * id, and here that bid is neither consumed nor followed by a prebid. Any other entity, or no
     * bid, gives null.
     */
    private NoxAd pullBiddingAd(String placementId) {
        FirebaseLog.getInstance().trackBiddingShowStart(placementId);
        DspBid dspBid = DspBidManager.getInstance().getMaxPriceBid(placementId);
        if (dspBid != null && dspBid.getEntity() != null) {

            if (dspBid.getEntity() instanceof BannerAd) {
                BannerAd bannerAd = (BannerAd) dspBid.getEntity();
                /**
                 * remove dspBid
                 */
                DspBidManager.getInstance().consumeBid(placementId);
                //request pre bidding .
                BiddingManager.getInstance().requestPrebidAsync(placementId, BiddingManager.getInstance().getAdSize(placementId));
                return bannerAd;

            } else if (dspBid.getEntity() instanceof SDKBidResponseEntity) {
                NoxAd noxAd = new NoxAd();
                // The non-empty ad id and source name set here let this ad pass showAd's
                // empty-string checks. showAd then routes it by biddingFlag, which the DSP branch
                // of getCurrentNoxAd has set, not by its type.
                noxAd.setAdType(4);
                noxAd.setPlacementId(placementId);
                noxAd.setNetworkSourceName("Telnono");
                noxAd.setSourceId(placementId);
                noxAd.setAdId(dspBid.getAdId());
                return noxAd;
            }
        }
        return null;
    }

    /**
     * Returns a cached ad only when the placement's cache config version is 2.0.0. For any other
     * or empty version it returns null and requests no prebid. backupCursor goes straight to
     * AdCacheManager to choose which cached entry to take. A cached native or banner ad sends a
     * show-start event only the first time its ad id appears: an ad whose id an earlier showAd
     * call in this view already added to adList is not counted again.
     */
    private NoxAd pullCachedAd(String placementId, int backupCursor) {
        NoxAd noxAd = null;
        // check cache config
        String version = CacheConfigManager.getInstance().getPlacementVersion(placementId);
        if (!TextUtils.isEmpty(version) && "2.0.0".equals(version)) {

            noxAd = AdCacheManager.getInstance().getCachedAd(placementId, backupCursor);
            if (null != noxAd) {
                String adId = noxAd.getAdId();
                boolean hasLoad = false;
                // Linear scan with no early exit. Any matching id sets hasLoad.
                for (int i = 0; i < adList.size(); i++) {
                    NoxAd adEntity = adList.get(i);
                    if (null != adEntity && TextUtils.equals(adId, adEntity.getAdId())) {
                        hasLoad = true;
                    }
                }
                // only native and banner ads report the show start
                if (!hasLoad && (noxAd instanceof NativeAd || noxAd instanceof BannerAd)) {
                    String sourceId = "";
                    String appId = "";
                    String networkSourceName = "";
                    if (noxAd instanceof NativeAd) {
                        sourceId = ((NativeAd) noxAd).getSourceId();
                        appId = ((NativeAd) noxAd).getAppId();
                        networkSourceName = ((NativeAd) noxAd).getNetworkSourceName();
                    } else if (noxAd instanceof BannerAd) {
                        sourceId = ((BannerAd) noxAd).getSourceId();
                        appId = ((BannerAd) noxAd).getAppId();
                        networkSourceName = ((BannerAd) noxAd).getNetworkSourceName();
                    }

                    // The placement's current cache size is attached to the show-start event.
                    int cacheSize = AdCacheManager.getInstance().getCacheSize(placementId);
                    FirebaseLog.getInstance().trackSDKShowStartEvent(placementId, sourceId, appId, networkSourceName, cacheSize);
                }
            }

            //request pre bidding .
            BiddingManager.getInstance().requestPrebidAsync(placementId, BiddingManager.getInstance().getAdSize(placementId));
        }
        return noxAd;
    }

    /**
     * Adds an ad flag image at the top-left of this layout. It is added after the adapter's
     * container, so it draws above it. Any exception is printed and swallowed, so the banner still
     * shows without the flag.
     */
    private void addAdFlag() {
        try {
            if (adFlagHidden) {
                return;
            }
            ImageView adFalg = new ImageView(getContext());
            adFalg.setBackground(getResources().getDrawable(R.drawable.ad_oblique_flag_img));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(adFalg, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends one show-error event, chosen by the same flag order as the other reporters, with code
     * and message joined as text: code -1 with message "no source" becomes "-1no source".
     * Third-mediation errors are reported only for special-mediation placements, and shows with
     * the cache flag report nothing. When currentAd is null the first getter throws and the catch
     * drops the report.
     */
    private void reportShowError(final int errorCode, final String errorMsg) {
        try {
            String pid = currentAd.getPlacementId();
            String sourceId = currentAd.getSourceId();
            String appId = currentAd.getAppId();
            String networkSourceName = currentAd.getNetworkSourceName();

            if (biddingFlag) {
                FirebaseLog.getInstance().trackBiddingShowError(pid, sourceId, errorCode + errorMsg);
            } else if (thirdMediationFlag) {
                boolean specialPlacement = ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(pid);
                if (specialPlacement) {
                    FirebaseLog.getInstance().trackRCThirdMediationShowError(pid, sourceId, errorCode + errorMsg);
                }
            } else if (offlineFlag) {
                FirebaseLog.getInstance().trackOfflineShowError(pid, errorCode + errorMsg);
            } else if (!cacheFlag) {
                FirebaseLog.getInstance().trackSDKShowErrorEvent(pid, sourceId, appId, networkSourceName, errorCode + errorMsg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * destroy current showing ad
     *
     * @param adRef
     */
    private void releaseAd(NoxAd adRef) {
        // The refresh timer is cancelled first, so this happens even for a null ad or one with
        // empty ids. Those cases return before any view or listener is removed.
        cancelAutoRefresh();
        if (null == adRef) {
            return;
        }
        String networkSourceName = adRef.getNetworkSourceName();
        String adId = adRef.getAdId();
        String placementId = adRef.getPlacementId();

        if (TextUtils.isEmpty(networkSourceName) || TextUtils.isEmpty(adId) || TextUtils.isEmpty(placementId)) {
            return;
        }

        AbstractAdapter adapter = null;
        adapter = AdUnitManager.getInstance().getAvailableAdapter(networkSourceName);
        if (adapter != null) {
            // Both destroy calls are tried because the ad's type is not checked here. The cast
            // that does not match throws ClassCastException, which its own catch swallows, so only
            // the destroy call for the ad's real type completes.
            try {
                adapter.destroyAdapterNativeAd((NativeAd) adRef);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                adapter.destroyAdapterBannerAd((BannerAd) adRef);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * release web content
         */
        try {
            // Web content is torn down when the show came from bidding or offline, or when the
            // first child is a DspHtmlWebView. The web view is stopped, detached from its clients
            // and destroyed before removeAllViews drops it. Catching Error as well keeps a failing
            // WebView teardown from stopping the rest of the release.
            if (biddingFlag || offlineFlag || getChildAt(0) instanceof DspHtmlWebView) {

                dspBid = null;
                DspHtmlWebView webView = (DspHtmlWebView) getChildAt(0);
                if (webView != null) {
                    webView.stopLoading();
                    webView.setWebViewClient(null);
                    webView.setWebChromeClient(null);
                    webView.destroy();
                }

            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        // Views are removed even when the adapter or web teardown above failed.
        removeAllViews();

        Telnono.getInstance().removeBannerShowListener(placementId);
        Telnono.getInstance().removeTemplateNativeListener(placementId);
        nativeListeners.clear();
        AdLogger.log("banner destroy finished.");
    }

    /**
     * Only the placement id of the passed ad is used; the parameter shadows the field, and the ad
     * actually shown comes from getCurrentNoxAd. A backupCursor of -1 marks a first-level show: it
     * destroys every earlier ad first and schedules auto refresh at the end. Any other cursor
     * keeps existing ads and schedules nothing. Each failure reports through the listener with
     * code -1 and returns, and any Exception or Error ends as "inner error".
     */
    private void showAd(final NoxAd currentAd, int backupCursor, final OnBannerShowListener bannerListener) {
        try {
            if (null == currentAd) {
                if (bannerListener != null) {
                    bannerListener.onBannerError(-1, "no source");
                }
                return;
            }
            if (-1 == backupCursor) {
                destroyAd();
            }
            String placementId = currentAd.getPlacementId();

            /**find the cache ad entity&get cache**/
            this.currentAd = getCurrentNoxAd(placementId, backupCursor);
            if (this.currentAd == null) {
                if (bannerListener != null) {
                    bannerListener.onBannerError(-1, "no cache source");
                }
                return;
            }


            // Added before the id checks, so an ad that fails them is still released by the next
            // destroyAd.
            adList.add(this.currentAd);
            String networkSourceAdId = this.currentAd.getAdId();
            if (TextUtils.isEmpty(networkSourceAdId) || TextUtils.isEmpty(placementId)) {
                if (bannerListener != null) {
                    bannerListener.onBannerError(-1, "no cache source");
                }
                return;
            }

            String networkSourceName = this.currentAd.getNetworkSourceName();
            if (TextUtils.isEmpty(networkSourceName)) {
                if (bannerListener != null) {
                    bannerListener.onBannerError(-1, "error source type");
                }
                return;
            }

            AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(networkSourceName);


            // Offline readiness is checked directly, ahead of the flags. A placement marked ready
            // is rendered by OfflineAdManager whichever source getCurrentNoxAd picked.
            boolean isOffline = OfflineAdManager.getInstance().isMarkedReady(placementId);
            if (isOffline) {
                OfflineAdManager.getInstance().showBanner(placementId, this, bannerListener);
            } else if (biddingFlag) {
                if (dspBid != null) {
                    BiddingManager.getInstance().showBannerWithResult(placementId, dspBid, this, bannerListener);
                } else {
                    BiddingManager.getInstance().showBanner(placementId, this, bannerListener);
                }
            } else if (this.currentAd instanceof NativeAd) {
                showNativeAd(bannerListener, networkSourceAdId, adapter);
            } else if (this.currentAd instanceof BannerAd) {
                showBannerAd(bannerListener, adapter);
            } else {
                if (bannerListener != null) {
                    bannerListener.onBannerError(-1, "adapter error");
                }
            }

            // Only first-level shows schedule refresh. The refresh timer calls show with cursor
            // -1, so each refresh schedules the next one.
            if (backupCursor == -1) {
                scheduleAutoRefresh(placementId, bannerListener);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (bannerListener != null) {
                bannerListener.onBannerError(-1, "inner error");
            }
        }
    }

    /**
     * Renders a BannerAd through its network adapter inside a nested view sized from the ad's dp
     * width and height and centered horizontally. The caller listener is registered for the
     * placement before the adapter check. It is registered even when the adapter is missing and
     * the call ends in an adapter error.
     */
    private void showBannerAd(final OnBannerShowListener bannerListener, AbstractAdapter adapter) {

        Telnono.getInstance().registerBannerShowListener(currentAd.getPlacementId(), bannerListener);
        if (adapter != null) {
            BannerAd bannerAd = (BannerAd) currentAd;
            AdSize adSize = bannerAd.getAdSize();
            // This nested instance serves here only as the sized container handed to the adapter.
            NoxBannerView noxBannerView = new NoxBannerView(getContext());

            int width = (int) DensityUtils.dp2px(getContext(), adSize.getWidth());
            int height = (int) DensityUtils.dp2px(getContext(), adSize.getHeight());
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(width, height);
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // Earlier children are removed first, so only the new container and the flag added
            // after the adapter call remain.
            removeAllViews();
            addView(noxBannerView, layoutParams1);

            adapter.showAdapterBannerAd(noxBannerView, bannerAd, bannerListener);
            addAdFlag();

        } else {
            if (bannerListener != null) {
                bannerListener.onBannerError(-1, "adapter error");
            }
        }
    }

    /**
     * Builds or reuses a native view, styles it, and hands it to the adapter with the native ad.
     * Template click, error and impression events are forwarded as the matching banner events, so
     * the caller sees banner callbacks whatever the ad type.
     */
    private void showNativeAd(final OnBannerShowListener bannerListener, String networkSourceAdId, AbstractAdapter adapter) {
        // A custom or earlier view is kept only for a native ad whose template type is -1. Any
        // other template type gets a fresh NoxNativeView, discarding a view set by
        // setCustomNativeView.
        if ((this.nativeView == null) || (currentAd != null && (currentAd instanceof NativeAd) && ((NativeAd) currentAd).getTemplateType() != -1)) {
            this.nativeView = new NoxNativeView(getContext());
        }

        // Flag and styling calls are skipped for unset values, which leaves the view's own
        // defaults.
        if (adFlagHidden) {
            this.nativeView.hideAdFlag(adFlagHidden);
        }
        if (nativeBackground != 0) {
            this.nativeView.setNativeBackgroundDrawable(nativeBackground);
        }
        if (nativeBackgroundColor != 0) {
            this.nativeView.setNativeBackgoundColor(nativeBackgroundColor);
        }
        if (nativeHeadlineColor != 0) {
            this.nativeView.setNativeTitleColor(nativeHeadlineColor);
        }
        if (nativeBodyColor != 0) {
            this.nativeView.setNativeBodyTextColor(nativeBodyColor);
        }
        LayoutParams layoutParams3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The view is attached before the adapter check, so it stays in place even when the
        // adapter is missing and an error follows.
        removeAllViews();
        addView(nativeView, layoutParams3);

        if (adapter != null) {
            OnNativeShowListener nativeListener = new OnNativeShowListener() {
                @Override
                public void onTemplateClick() {
                    if (bannerListener != null) {
                        bannerListener.onBannerClick();
                    }
                }

                @Override
                public void onTemplateError(int errorCode, String msg) {
                    if (bannerListener != null) {
                        bannerListener.onBannerError(errorCode, msg);
                    }
                }

                @Override
                public void onTemplateImpression() {
                    if (bannerListener != null) {
                        bannerListener.onBannerImpression();
                    }
                }
            };
            // Stored in the map first. The adapter call then reads it back from the map by the
            // same id.
            this.nativeListeners.put(networkSourceAdId, nativeListener);
            adapter.showAdapterNativeAd(nativeView, (NativeAd) currentAd, nativeListeners.get(networkSourceAdId));
        } else {
            if (bannerListener != null) {
                bannerListener.onBannerError(-1, "adapter error");
            }
        }
    }

    /**
     * Starts a one-shot timer that re-shows the placement after the configured interval.
     * Third-mediation, offline and cache shows never refresh, and a disabled option or an interval
     * of zero or less stops here. The interval is in seconds: 30 becomes 30000 ms, with ticks
     * every 1000 ms that do nothing.
     */
    private void scheduleAutoRefresh(final String placementId, final OnBannerShowListener bannerListener) {


        if (thirdMediationFlag || offlineFlag || cacheFlag) {
            AdLogger.log("banner auto refresh is not support for third mediation.");
            return;
        }

        boolean isAutoRefresh = Telnono.getInstance().getTelnonoOptions().isBannerAutoRefresh();

        if (!isAutoRefresh) {
            Log.i("TelnoNoSDK", "banner auto refresh is turned off.");
            AdLogger.log("banner auto refresh is turned off");
            return;
        }
        isAutoRefresh = Telnono.getInstance().getTelnonoOptions().isBannerAutoRefresh();
        long refreshInterval = Telnono.getInstance().getTelnonoOptions().getBannerAutoRefreshIntervalSec();
        if (!isAutoRefresh || refreshInterval <= 0) {
            AdLogger.log("banner auto refresh not support isAutoRefresh:" + isAutoRefresh + ",refreshInterval:" + refreshInterval);
            return;
        }

        refreshInterval = refreshInterval * 1000;
        AdLogger.log("Banner will refresh after " + refreshInterval + "ms.");
        // Overwrites the field. On a first-level show, destroyAd has already cancelled the
        // previous timer, and inside onFinish the old timer has already finished.
        refreshTimer = new BannerCountDownTimer(refreshInterval, 1000, placementId) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                // When the banner is visible and a source is available, show starts a new
                // first-level cycle that schedules the next refresh itself. Otherwise this method
                // reschedules for another full interval: a hidden banner with a 30 s interval is
                // checked again 30 s later.
                boolean isVisible = isBannerVisible();

                String hintMsg = "";

                if (isVisible) {
                    AdLogger.log("banner is showing , ready to refresh.");
                    boolean isSourceAvailable = Telnono.getInstance().hasAvailableAdSource(placementId);

                    if (isSourceAvailable) {
                        // bannerListener here is the reporting wrapper that showAd received.
                        // startShow finds its field already set, so it does not wrap again.
                        show(placementId, bannerListener);
                        return;
                    }
                    hintMsg = "banner is not available , will refresh next chance.";
                } else {
                    hintMsg = "banner is hidden , will refresh next chance.";
                }
                AdLogger.log(hintMsg);
                scheduleAutoRefresh(placementId, bannerListener);
            }
        };

        refreshTimer.start();

    }


    /**
     * Builds the minimal ad for an offline show. It has a fixed non-empty ad id and a source name
     * so showAd's empty-string checks pass, with the placement id as source id. It also tracks the
     * offline show start.
     */
    private NoxAd createOfflineAd(String placementId) {
        NoxAd noxAd = new NoxAd();
        noxAd.setAdType(4);
        noxAd.setPlacementId(placementId);
        noxAd.setNetworkSourceName("Telnono");
        noxAd.setSourceId(placementId);
        noxAd.setAdId("123");
        FirebaseLog.getInstance().trackOfflineShowStart(placementId);
        return noxAd;
    }

    /**
     * With no timer pending it only logs, so repeated calls do nothing more.
     */
    private void cancelAutoRefresh() {
        AdLogger.log("ready to cancel banner auto refresh...");
        if (refreshTimer != null) {
            AdLogger.log("work for pid : " + refreshTimer.getBannerPlacementId() + ",cancel auto refresh");
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Entry point for every public show call. Flags are reset before anything else, so a source
     * picked for the previous show cannot steer this show's dispatch or reports. The new showId is
     * hashed from the placement id plus the current milliseconds, so two shows of one placement
     * get different ids unless they fall in the same millisecond.
     */
    private void startShow(NoxAd noxAd, int backupCursor, OnBannerShowListener bannerListener) {

        try {
            resetFlags();

            //print pager start and report start firebase
            FirebaseLog.getInstance().trackBannerShowStart(noxAd.getPlacementId());
            this.showId = UrlHasher.hash(noxAd.getPlacementId() + System.currentTimeMillis());

            // Built only once per view. The wrapper captures the listener passed on the first show
            // and keeps forwarding to it, even when later shows pass a different listener. Each
            // event is reported first and then forwarded.
            if (this.bannerListener == null) {
                this.bannerListener = new OnBannerShowListener() {
                    @Override
                    public void onBannerClick() {
                        reportClick();
                        if (bannerListener != null) {
                            bannerListener.onBannerClick();
                        }
                    }

                    @Override
                    public void onBannerError(int errorCode, String errorMsg) {
                        reportShowError(errorCode, errorMsg);
                        if (bannerListener != null) {
                            bannerListener.onBannerError(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onBannerImpression() {
                        reportImpression();
                        if (bannerListener != null) {
                            bannerListener.onBannerImpression();
                        }
                    }


                };
            }


            this.showAd(noxAd, backupCursor, this.bannerListener);
        } catch (Exception e) {
            // Reached when the placement id getter or hashing throws, for example for a null ad;
            // showAd handles its own failures.
            if (bannerListener != null) {
                bannerListener.onBannerError(-1, "inner error");
            }
        }
    }

    /**
     * True only when all six checks pass: part of the view is on screen in both global and local
     * terms, the view and its ancestors are shown, the view itself is VISIBLE, the screen is on,
     * and the keyguard is not locked. A banner behind the lock screen returns false, so the
     * refresh waits another interval.
     */
    private boolean isBannerVisible() {
        Rect rect = new Rect();
        boolean globalVisibleRect = getGlobalVisibleRect(rect);
        boolean localVisibleRect = getLocalVisibleRect(rect);
        boolean isShown = isShown();
        int visibility = getVisibility();
        boolean isScreenOn = AppUtils.isScreenOn(getContext());
        boolean isKeyguardLocked = AppUtils.isKeyguardLocked(getContext());

        if (globalVisibleRect && localVisibleRect && isShown && visibility == VISIBLE && isScreenOn && !isKeyguardLocked) {
            return true;
        }
        return false;
    }

    /**
     * Also clears dspBid, so showAd cannot reuse a bid from an earlier show.
     */
    private void resetFlags() {
        this.offlineFlag = false;
        this.cacheFlag = false;
        this.biddingFlag = false;
        this.thirdMediationFlag = false;
        this.dspBid = null;
    }

    /**
     * Records a click. A general click event is tracked before the null check, so it is sent even
     * without a current ad. The winning bid event is then re-sent with event type 3, and one
     * flag-specific click is reported in the shared flag order. Only the plain SDK path, with no
     * flag set, also records the click with SdkLimitManager.
     */
    private void reportClick() {
        try {
            FirebaseLog.getInstance().adjustTrackClick();
            if (currentAd == null) {
                return;
            }
            String pid = currentAd.getPlacementId();
            String sourceId = currentAd.getSourceId();
            String appId = currentAd.getAppId();
            String networkSourceName = this.currentAd.getNetworkSourceName();
            String requestId = currentAd.getBidRequestId();
            String sessionId = currentAd.getSessionId();

            /**
             * log event
             */
            BidEvent bidEvent = BiddingManager.getInstance().getBidResult(pid);
            bidEvent.setEventType(3);
            FirebaseLog.getInstance().trackBidEvent(bidEvent);
            EventLogReporter.getInstance().reportEvent(bidEvent);

            if (biddingFlag) {
                FirebaseLog.getInstance().trackBiddingClick(pid, sourceId);
            } else if (thirdMediationFlag) {
                boolean specialPlacement = ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(pid);
                if (specialPlacement) {
                    FirebaseLog.getInstance().trackRCThirdMediationClick(pid, sourceId);
                } else {
                    FirebaseLog.getInstance().trackThirdMediationClick(pid, sourceId);
                }
            } else if (offlineFlag) {
                int isNetworkConnected = NetworkUtils.isNetworkAvailable(getContext()) ? 1 : 0;
                FirebaseLog.getInstance().trackOfflineClick(pid, isNetworkConnected);
            } else if (!cacheFlag) {
                SdkLimitManager.getInstance().recordClick(pid, networkSourceName);
                FirebaseLog.getInstance().trackSDKClickEvent(pid, sourceId, appId, networkSourceName);
                MediationActionLog.getInstance().mediationActionLog(3003, AdSource.getAdSourceFlag(networkSourceName), pid, sourceId, appId, requestId, sessionId);
                FirebaseLog.getInstance().trackSDKClickNew(pid, networkSourceName, appId, sourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirrors reportClick for impressions. The bid event is re-sent with event type 2, tagged when
     * possible with the package name of the ad ViewerManager reports as showing, and then one
     * flag-specific show event is tracked. The plain SDK path also sends the cache size and this
     * show's showId.
     */
    private void reportImpression() {

        try {
            if (currentAd == null) {
                return;
            }
            String sourceId = this.currentAd.getSourceId();
            String pid = this.currentAd.getPlacementId();
            String networkSourceName = this.currentAd.getNetworkSourceName();
            String requestId = currentAd.getBidRequestId();
            String sessionId = currentAd.getSessionId();
            String appId = this.currentAd.getAppId();
            final BidEvent bidEvent = BiddingManager.getInstance().getBidResult(pid);
            // Has its own try block, so a failure while reading the showing ad info leaves the
            // rest of the impression report intact.
            try {
                AdInfo showingAdInfo = ViewerManager.getShowingAdInfo();
                if (null != showingAdInfo) {
                    String shownPackage = showingAdInfo.getPkgName();
                    bidEvent.setShowPkgName(shownPackage);
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            bidEvent.setEventType(2);
            FirebaseLog.getInstance().trackBidEvent(bidEvent);

            EventLogReporter.getInstance().reportEvent(bidEvent);

            if (biddingFlag) {
                FirebaseLog.getInstance().trackBiddingShow(pid, sourceId);
            } else if (thirdMediationFlag) {
                boolean specialPlacement = ThirdSpecialMediationManager.getInstance().isThirdSpecialMediationBranch(pid);
                if (specialPlacement) {
                    FirebaseLog.getInstance().trackRCThirdMediationShow(pid, sourceId);
                } else {
                    FirebaseLog.getInstance().trackThirdMediationShow(pid, sourceId);
                }
            } else if (offlineFlag) {
                int isNetworkConnected = NetworkUtils.isNetworkAvailable(getContext()) ? 1 : 0;
                FirebaseLog.getInstance().trackOfflineShow(pid, isNetworkConnected);
            } else if (!cacheFlag) {
                MediationActionLog.getInstance().mediationActionLog(3002, AdSource.getAdSourceFlag(networkSourceName), pid, sourceId, appId, requestId, sessionId);


                int cacheSize = AdCacheManager.getInstance().getCacheSize(pid);
                FirebaseLog.getInstance().trackSDKShowEvent(pid, sourceId, appId, networkSourceName, cacheSize);
                FirebaseLog.getInstance().trackSDKShowNew(pid, networkSourceName, appId, sourceId, showId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public teardown: cancels refresh, then removes and releases every ad in adList. For [A, B]
     * the loop removes A at index 0, steps back to -1, advances to 0 and removes B. Null entries
     * are skipped and stay in the list.
     */
    public void destroyAd() {
        try {
            Logger.debug("NoxBannerView", "destroy ad");
            cancelAutoRefresh();
            if (adList == null || adList.size() == 0) {
                return;
            }
            for (int i = 0; i < adList.size(); i++) {
                NoxAd entity = adList.get(i);
                if (entity != null) {
                    adList.remove(entity);
                    // the next entry moved into this index
                    i--;
                    releaseAd(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBannerSize() {
        return bannerSize;
    }

    /**
     * The bid winner decides the path. "Telnono" uses the SDK cache, "TelnonoDsp" uses a DSP bid,
     * and any other name uses third mediation. With no winner, the fallbacks are tried in order:
     * third mediation, cache, special offline, then offline. Each path sets its flag and fires a
     * new prebid, except the early special offline and offline returns.
     */
    public NoxAd getCurrentNoxAd(String instancePid, int backupCursor) {
        NoxAd noxAd;
        // The winner's source name picks the branch; an empty name means no bid won, so the
        // fallback chain runs.
        BidEvent bidEvent = BiddingManager.getInstance().getWinner(instancePid);
        String sourceName = bidEvent.getSourceName();
        if (!TextUtils.isEmpty(sourceName)) {
            // With a winner, the bid event is reported unchanged before the ad is pulled.
            FirebaseLog.getInstance().trackBidEvent(bidEvent);
            EventLogReporter.getInstance().reportEvent(bidEvent);
            if ("Telnono".equals(sourceName)) {
                noxAd = pullCachedAd(instancePid, backupCursor);
            } else if ("TelnonoDsp".equals(sourceName)) {

                this.biddingFlag = true;
                // dspBid is kept only when the bid object is a DspBid. Otherwise it stays as it
                // was, null after resetFlags, and showAd uses the plain showBanner.
                if (bidEvent.getBidObject() instanceof DspBid) {
                    this.dspBid = (DspBid) bidEvent.getBidObject();
                }
                noxAd = pullBiddingAd(instancePid);
            } else {
                this.thirdMediationFlag = true;
                // RCConfigManager decides whether this placement takes a native ad or a banner ad
                // from third mediation.
                boolean isNativeForBanner = RCConfigManager.getInstance().isNativeShowOnBannerPlacement(instancePid);
                if (isNativeForBanner) {
                    noxAd = ThirdSpecialMediationManagerHelper.getInstance().pullNativeAd(instancePid);
                } else {
                    noxAd = ThirdSpecialMediationManagerHelper.getInstance().pullBannerAd(instancePid);
                }
                //request Bidding
                BiddingManager.getInstance().requestPrebidAsync(instancePid, BiddingManager.getInstance().getAdSize(instancePid));
            }
        } else {
            //pull third ad
            boolean isNativeForBanner = RCConfigManager.getInstance().isNativeShowOnBannerPlacement(instancePid);
            if (isNativeForBanner) {
                noxAd = ThirdSpecialMediationManagerHelper.getInstance().pullNativeAd(instancePid);
            } else {
                noxAd = ThirdSpecialMediationManagerHelper.getInstance().pullBannerAd(instancePid);
            }
            // A third-mediation ad wins the fallback, and its own network name becomes the
            // reported source.
            if (null != noxAd) {
                this.thirdMediationFlag = true;
                sourceName = noxAd.getNetworkSourceName();
            } else {
                //pull cache ad
                noxAd = pullCachedAd(instancePid, backupCursor);
                if (null == noxAd) {
                    // Reached only when the cache returned nothing. The special offline ad sets
                    // cacheFlag, so reporters skip the generic SDK events and no auto refresh is
                    // scheduled.
                    boolean isSpecialAvailable = SpecialOfflineManager.getInstance().consumeAvailability(instancePid);
                    if (isSpecialAvailable) {
                        this.cacheFlag = true;
                        noxAd = SpecialOfflineManager.getInstance().takeBannerAd(instancePid);
                        return noxAd;
                    }

                    // Reached only when special offline is unavailable. offlineFlag routes the
                    // reports to the offline events.
                    boolean isOffline = OfflineAdManager.getInstance().isReady(instancePid);
                    if (isOffline) {
                        this.offlineFlag = true;
                        noxAd = createOfflineAd(instancePid);
                        return noxAd;
                    }
                } else {
                    // A cache hit is reported under the cache-path source name.
                    sourceName = "Telnono";
                }
                // Reached after a cache hit, or when every fallback came up empty. In the empty
                // case noxAd is null and the event still goes out with the winner's empty source
                // name.
                this.offlineFlag = false;
            }
            bidEvent.setSourceName(sourceName);
            FirebaseLog.getInstance().trackBidEvent(bidEvent);
            EventLogReporter.getInstance().reportEvent(bidEvent);
            //request Bidding
            BiddingManager.getInstance().requestPrebidAsync(instancePid, BiddingManager.getInstance().getAdSize(instancePid));
        }

        return noxAd;
    }

    /**
     * Read at show time, so it affects the next show, not the ad on screen.
     */
    public void hideAdFlag(boolean hide) {
        this.adFlagHidden = hide;
    }

    public void setAdSize(int size) {
        this.bannerSize = size;
    }

    /**
     * Like the other native styling setters, this takes effect at the next native show; 0 keeps
     * the view's default.
     */
    public void setBackgroundColorForNative(int color) {
        this.nativeBackgroundColor = color;
    }

    public void setBackgroundForNative(int drawable) {
        this.nativeBackground = drawable;
    }

    /**
     * showNativeAd keeps this view only for native ads whose template type is -1.
     */
    public void setCustomNativeView(CustomNoxNativeView customNoxNativeView) {
        this.nativeView = customNoxNativeView;
    }

    public void setNativeBodyTextColor(int color) {
        this.nativeBodyColor = color;
    }

    public void setNativeHeadlineTextColor(int color) {
        this.nativeHeadlineColor = color;
    }

    /**
     * Casts the exported banner to NoxAd, so only a NoxAd instance works. Any other type throws
     * ClassCastException here, before startShow's try.
     */
    public void show(AiadBanner banner, OnBannerShowListener bannerListener) {
        NoxAd noxAd = (NoxAd) banner;
        startShow(noxAd, -1, bannerListener);
    }

    /**
     * Maps the public id to the SSP placement id before use. A backup cursor other than -1 shows
     * without releasing current ads or scheduling refresh.
     */
    public void show(String pid, int backup, OnBannerShowListener bannerListener) {
        String sspPid = RCConfigManager.getInstance().getRealSSPPlacementId(pid);
        NoxAd noxAd = new NoxAd();
        noxAd.setPlacementId(sspPid);
        this.startShow(noxAd, backup, bannerListener);
    }

    /**
     * Same as the cursor overload with -1. The refresh timer uses this overload for its
     * first-level show.
     */
    public void show(String pid, OnBannerShowListener bannerListener) {
        String sspPid = RCConfigManager.getInstance().getRealSSPPlacementId(pid);
        NoxAd noxAd = new NoxAd();
        noxAd.setPlacementId(sspPid);
        this.startShow(noxAd, -1, bannerListener);
    }

    /**
     * Forwards native template events to a banner listener held only weakly, so this forwarder
     * does not keep the listener alive. Once the listener is collected, events are dropped.
     */
    public static class BlendNativeShowListener implements OnNativeShowListener {

        private WeakReference<OnBannerShowListener> weakBannerShowListener = null;

        public BlendNativeShowListener(OnBannerShowListener bannerListener) {
            weakBannerShowListener = new WeakReference<>(bannerListener);
        }

        @Override
        public void onTemplateClick() {
            if (weakBannerShowListener.get() != null) {
                weakBannerShowListener.get().onBannerClick();
            }
        }

        @Override
        public void onTemplateError(int errorCode, String errorMsg) {
            if (weakBannerShowListener.get() != null) {
                weakBannerShowListener.get().onBannerError(errorCode, errorMsg);
            }
        }

        @Override
        public void onTemplateImpression() {
            if (weakBannerShowListener.get() != null) {
                weakBannerShowListener.get().onBannerImpression();
            }
        }
    }

    /**
     * CountDownTimer that also keeps its placement id for the cancel log. scheduleAutoRefresh
     * overrides its empty callbacks.
     */
    public static class BannerCountDownTimer extends CountDownTimer {

        private String placementId = null;

        public BannerCountDownTimer(long millisInFuture, long countDownInterval, String placementId) {
            super(millisInFuture, countDownInterval);
            this.placementId = placementId;
        }

        public String getBannerPlacementId() {
            return this.placementId;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {

        }
    }
}
