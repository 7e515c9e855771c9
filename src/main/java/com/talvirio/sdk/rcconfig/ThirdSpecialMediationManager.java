/*
 * Each fetch method calls load with a fixed ad type code. load builds a PlacementEntity and an
 * AdUnitEntity from RCConfigManager, initialises the source's adapter, and starts the matching
 * adapter load. Every adapter callback ends in onLoaded or onLoadFailed. onLoaded stores the ad in
 * ThirdSpecialMediationManagerHelper, and both record the request in Firebase and answer the
 * caller's start listener once through StartCallback. The show methods remove the ready ad before
 * showing it. A show that cannot start, or a show whose hooks report the end, calls reload. reload
 * can only load if CacheConfigManager still holds a saved request for the pid.
 */
package com.talvirio.sdk.rcconfig;

import android.text.TextUtils;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.adcache.AdCacheManager;
import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.mediation.AdapterShowBridge;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.CacheConfigManager;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.other.FirebaseLog;

import java.util.List;

/**
 * The remote-config A/B branch in which a placement is served by the third-party network or
 * mediation that Firebase names in source_&lt;pid&gt;, with the app id and ad unit id given there.
 * As in SpecialOfflineManager, the placement and ad unit are built from remote config, the adapter
 * of that source loads one ad per placement, ThirdSpecialMediationManagerHelper keeps it, and a
 * show or take starts the next load with the request saved in CacheConfigManager.
 */
public class ThirdSpecialMediationManager {

    /**
     * Created lazily; getInstance is synchronized so concurrent first calls share one instance.
     */
    private static ThirdSpecialMediationManager instance;

    public static synchronized ThirdSpecialMediationManager getInstance() {
        if (instance == null) {
            instance = new ThirdSpecialMediationManager();
        }
        return instance;
    }

    /**
     * Answers the start listener once.
     */
    private static class StartCallback {
        /**
         * Set to null after the first answer, so any later success or failure from the same load
         * is ignored; the synchronized methods stop two adapter threads from both answering.
         */
        private OnAdCacheStartListener listener;

        StartCallback(OnAdCacheStartListener listener) {
            this.listener = listener;
        }

        synchronized void success() {
            if (listener != null) {
                listener.startSuccess();
                listener = null;
            }
        }

        synchronized void failed(int code, String msg) {
            if (listener != null) {
                listener.startFailed(code, msg);
                listener = null;
            }
        }
    }

    /**
     * True when remote config names a source for the placement other than Telnono.
     */
    public boolean isThirdSpecialMediationBranch(String pid) {
        // A null or empty source means no branch. The SDK's own name is compared
        // case-insensitively, so any capitalisation of it also means no branch.
        String source = RCConfigManager.getInstance().getRCConfigSource(pid);
        return !TextUtils.isEmpty(source) && !"Telnono".equalsIgnoreCase(source);
    }

    /**
     * An ad the adapter no longer finds valid is dropped and the next load starts; the answer is
     * then false.
     */
    public boolean hasAvailableAd(String pid) {
        // Reads the ad without removing it, so a valid ad stays ready for the show call.
        NoxAd ad = ThirdSpecialMediationManagerHelper.getInstance().getAvailableThirdAd(pid);
        if (ad == null) {
            return false;
        }
        // The ads of this branch are banners, natives, interstitials and rewarded videos.
        boolean available = AdCacheManager.isAdAvailable(getAdapter(pid), ad, pid);
        // The invalid ad is removed before reload, so the next loaded ad takes its slot; reload
        // only loads if a request was saved for the pid.
        if (!available) {
            ThirdSpecialMediationManagerHelper.getInstance().takeAd(pid);
            reload(pid);
        }
        return available;
    }

    /**
     * Loads a native ad instead when remote config shows natives on this banner placement.
     */
    public void fetchBannerByMediationBranch(AdSize adSize, String pid, int nativeType, OnAdCacheStartListener listener) {
        // Type 4 stays on the placement even when load switches the unit to a native load.
        load(pid, 4, adSize, nativeType, listener);
    }

    public void fetchInterstitialByMediationBranch(String pid, OnAdCacheStartListener listener) {
        // load does not read adSize or nativeType on the interstitial path, so null and -1 are
        // placeholders there.
        load(pid, 5, null, -1, listener);
    }

    public void fetchNativeByMediationBranch(int nativeType, AdSize adSize, String pid, OnAdCacheStartListener listener) {
        load(pid, 2, adSize, nativeType, listener);
    }

    public void fetchRewardedVideoByMediationBranch(String pid, OnAdCacheStartListener listener) {
        load(pid, 3, null, -1, listener);
    }

    public void showInterstitial(final String pid, final OnInterstitialShowListener listener) {
        // The ad is removed before the checks, so an ad of the wrong type, or one with no adapter,
        // is discarded. reload starts before the listener hears the error, and the message is "no
        // ad" when nothing was ready.
        NoxAd ad = ThirdSpecialMediationManagerHelper.getInstance().takeAd(pid);
        final AbstractAdapter adapter = getAdapter(pid);
        if (!(ad instanceof InterstitialAd) || adapter == null) {
            reload(pid);
            if (listener != null) {
                listener.onInterstitialError(-1, ad == null ? "no ad" : "adapter is null");
            }
            return;
        }
        // showHooks is passed with the caller's listener; its hooks track show, click and
        // show-error events in Firebase and reload when the ad ends.
        adapter.showAdapterInterstitialAd((InterstitialAd) ad, AdapterShowBridge.interstitial(showHooks(pid), listener));
    }

    public void showRewardedVideoAd(final String pid, final OnRewardedVideoShowListener listener) {
        // Same order as showInterstitial: take the ad, check its type and the adapter, and reload
        // on failure.
        NoxAd ad = ThirdSpecialMediationManagerHelper.getInstance().takeAd(pid);
        final AbstractAdapter adapter = getAdapter(pid);
        if (!(ad instanceof RewardedVideoAd) || adapter == null) {
            reload(pid);
            if (listener != null) {
                listener.onRewardedVideoError(-1, ad == null ? "no ad" : "adapter is null");
            }
            return;
        }
        adapter.showAdapterRewardedVideo((RewardedVideoAd) ad, AdapterShowBridge.rewardedVideo(showHooks(pid), listener));
    }

    /**
     * Tracks the show in Firebase and starts the next load when the ad closes or fails.
     */
    private AdapterShowBridge.Hooks showHooks(final String pid) {
        // The source is read once, when the hooks are built, so every tracked event of this show
        // carries that source even if remote config changes meanwhile.
        final String source = getSource(pid);
        return new AdapterShowBridge.Hooks() {
            @Override
            public void onShow() {
                FirebaseLog.getInstance().trackRCThirdMediationShow(pid, source);
            }

            @Override
            public void onClick() {
                FirebaseLog.getInstance().trackRCThirdMediationClick(pid, source);
            }

            @Override
            public void onShowError(int code, String msg) {
                // Code and message are joined with no separator, so code 3 with "timeout" is
                // logged as "3timeout".
                FirebaseLog.getInstance().trackRCThirdMediationShowError(pid, source, code + msg);
            }

            @Override
            public void onEnd() {
                // This is the step that refills the placement after a show.
                reload(pid);
            }
        };
    }

    /**
     * Loads the next ad with the request TelnonoAdFetcher saved for the placement.
     */
    void reload(String pid) {
        // The saved request supplies the type, size and native type; with none saved, nothing
        // loads. The null listener means no caller waits on this load.
        ConfigRequestTempEntity request = CacheConfigManager.getInstance().getTempConfig(pid);
        if (request != null) {
            load(pid, request.getAdType(), request.getAdSize(), request.getNativeType(), null);
        }
    }

    private String getSource(String pid) {
        return RCConfigManager.getInstance().getRCConfigSource(pid);
    }

    private AbstractAdapter getAdapter(String pid) {
        String source = getSource(pid);
        // Null when no source is configured; otherwise the adapter AdUnitManager gives for that
        // source name, which may itself be null.
        return TextUtils.isEmpty(source) ? null : AdUnitManager.getInstance().getAvailableAdapter(source);
    }

    /**
     * ad types: 2 native, 3 rewarded video, 4 banner, 5 interstitial
     */
    private void load(final String pid, int adType, final AdSize adSize, int nativeType, OnAdCacheStartListener startListener) {
        // The listener is wrapped first, so every exit below, including the early failures,
        // answers through the same once-only callback.
        final StartCallback callback = new StartCallback(startListener);
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        AbstractAdapter adapter = getAdapter(pid);
        // The context is checked before the adapter, so when both are missing the message is "not
        // init".
        if (mainContext == null) {
            callback.failed(-1, "not init");
            return;
        }
        if (adapter == null) {
            callback.failed(-1, "adapter not found");
            return;
        }
        final String source = getSource(pid);
        // Only banners can switch to native. The flag changes the unit's type and the load path
        // but not the placement's adType.
        boolean nativeOnBanner = adType == 4 && RCConfigManager.getInstance().isNativeShowOnBannerPlacement(pid);
        PlacementEntity placement = new PlacementEntity();
        placement.setPlacementId(pid);
        placement.setAdType(adType);
        // The one remote-config id serves as both the ad unit id and the source id.
        String sourceId = RCConfigManager.getInstance().getRCConfigAdUnitId(pid);
        AdUnitEntity unit = new AdUnitEntity();
        unit.setAdSource(source);
        unit.setNetworkAppId(RCConfigManager.getInstance().getRCConfigAppId(pid));
        unit.setAdUnitId(sourceId);
        unit.setSourceId(sourceId);
        // For example, a banner placement with natives enabled gets placement type 4 and unit type
        // 2.
        unit.setType(nativeOnBanner ? 2 : adType);
        unit.setAdUnitType(nativeOnBanner ? 2 : adType);
        unit.setBannerAutoRefreshSupport(Telnono.getInstance().getTelnonoOptions().isBannerAutoRefresh());
        unit.setThirdBannerAutoRefreshSupport(Telnono.getInstance().getTelnonoOptions().isThirdBannerAutoRefresh());

        AdLogger.log("[ThirdSpecialMediation]work for pid:" + pid + ",source:" + source + ",load start,adType:" + adType);
        final long startTime = System.currentTimeMillis();
        // The start of the request is tracked with status -1. onLoaded later tracks 1 and
        // onLoadFailed tracks 0, each with the elapsed milliseconds.
        FirebaseLog.getInstance().trackRCThirdMediationRequest(pid, source, -1, false, 0, 0, 0, "");
        // The adapter is initialised on every load with the freshly built unit, before any load
        // call; this also happens for an unsupported type.
        adapter.initAdapter(pid, mainContext, unit, null);

        switch (adType) {
            case 4:
                if (nativeOnBanner) {
                    loadNative(adapter, unit, adSize, placement, nativeType, callback, startTime);
                } else {
                    adapter.loadAdapterBannerAd(unit, adSize, placement, null, new OnBannerAdListener() {
                        @Override
                        public void onAdLoaded(BannerAd bannerAd) {
                            // A null banner counts as a failure, so the helper never stores null.
                            if (bannerAd == null) {
                                onLoadFailed(pid, source, startTime, -1, "null ad", callback);
                                return;
                            }
                            // The requested size is kept on the ad for when it is displayed.
                            bannerAd.setAdSize(adSize);
                            onLoaded(pid, source, startTime, bannerAd, callback);
                        }

                        @Override
                        public void onAdError(int code, String msg) {
                            onLoadFailed(pid, source, startTime, code, msg, callback);
                        }

                        @Override
                        public void onAdClick() {
                            // The show listener is looked up at each event, so the one registered
                            // at that moment receives it; with none registered the event is
                            // dropped.
                            OnBannerShowListener listener = getBannerShowListener(pid);
                            if (listener != null) {
                                listener.onBannerClick();
                            }
                        }

                        @Override
                        public void onAdImpression() {
                            OnBannerShowListener listener = getBannerShowListener(pid);
                            if (listener != null) {
                                listener.onBannerImpression();
                            }
                        }
                    });
                }
                break;
            case 2:
                loadNative(adapter, unit, adSize, placement, nativeType, callback, startTime);
                break;
            case 5:
                adapter.loadAdapterInterstitialAd(unit, null, placement, new OnInterstitialLoadListener() {
                    @Override
                    public void onInterstitialLoadSuccess(InterstitialAd ad) {
                        onLoaded(pid, source, startTime, ad, callback);
                    }

                    @Override
                    public void onInterstitialLoadFailed(int code, String msg) {
                        onLoadFailed(pid, source, startTime, code, msg, callback);
                    }
                });
                break;
            case 3:
                adapter.loadAdapterRewardedVideo(unit, null, placement, new OnRewardedVideoLoadListener() {
                    @Override
                    public void onLoadSuccess(RewardedVideoAd ad) {
                        onLoaded(pid, source, startTime, ad, callback);
                    }

                    @Override
                    public void onLoadFailed(int code, String msg) {
                        // Qualified because the listener's own onLoadFailed method hides the
                        // manager's method of the same name.
                        ThirdSpecialMediationManager.this.onLoadFailed(pid, source, startTime, code, msg, callback);
                    }
                });
                break;
            default:
                // An unsupported type fails here, after the request was already tracked and the
                // adapter initialised.
                callback.failed(-1, "ad type not supported");
                break;
        }
    }

    private void loadNative(AbstractAdapter adapter, AdUnitEntity unit, AdSize adSize, PlacementEntity placement,
                            int nativeType, final StartCallback callback, final long startTime) {
        final String pid = placement.getPlacementId();
        final String source = unit.getAdSource();
        adapter.loadAdapterNativeAd(unit, adSize, placement, nativeType, new OnNativeLoadListener() {
            @Override
            public void onNativeLoadSuccess(List<NativeAd> ads) {
                // Only the first ad of a non-empty list is kept; any others are dropped.
                if (ads == null || ads.isEmpty()) {
                    onLoadFailed(pid, source, startTime, -1, "null ad", callback);
                    return;
                }
                onLoaded(pid, source, startTime, ads.get(0), callback);
            }

            @Override
            public void onNativeLoadFailed(int code, String msg) {
                onLoadFailed(pid, source, startTime, code, msg, callback);
            }
        });
    }

    private void onLoaded(String pid, String source, long startTime, NoxAd ad, StartCallback callback) {
        // Guards the interstitial and rewarded paths, which pass the adapter's ad through
        // unchecked.
        if (ad == null) {
            onLoadFailed(pid, source, startTime, -1, "null ad", callback);
            return;
        }
        AdLogger.log("[ThirdSpecialMediation]work for pid:" + pid + ",source:" + source + ",load success");
        // Replaces any ad already held for the pid, keeping one ad per placement.
        ThirdSpecialMediationManagerHelper.getInstance().putAd(pid, ad);
        FirebaseLog.getInstance().trackRCThirdMediationRequest(pid, source, 1, false, 0, 0,
                System.currentTimeMillis() - startTime, "");
        // The ad is stored before the listener is told, so a caller reacting to success finds it
        // ready.
        callback.success();
    }

    private void onLoadFailed(String pid, String source, long startTime, int code, String msg, StartCallback callback) {
        AdLogger.log("[ThirdSpecialMediation]work for pid:" + pid + ",source:" + source + ",load failed,code:" + code + ",message:" + msg);
        FirebaseLog.getInstance().trackRCThirdMediationRequest(pid, source, 0, false, 0, 0,
                System.currentTimeMillis() - startTime, code + msg);
        // No reload is started from a failed load.
        callback.failed(code, msg);
    }

    private OnBannerShowListener getBannerShowListener(String pid) {
        // Null when the default context is not set, and then no banner listener is found.
        MainContext context = (MainContext) ContextProxy.getDefaultContext();
        return context == null ? null : context.getBannerShowListener(pid);
    }
}
