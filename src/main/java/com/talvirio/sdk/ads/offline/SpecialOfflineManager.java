/*
 * Keeps one cached fallback ad per placement for banner, native, interstitial and rewarded
 * formats, loaded through the network adapter that RCConfigManager names for that placement.
 * loadAd checks the placement's enable flag and calls requestLoad, which builds the unit and
 * placement entities, initialises the adapter and starts the load for that format; success
 * callbacks put the ad into that format's map, keyed by placement ID. isAdAvailable inspects the
 * cached ad, drops one that fails its check, asks for a reload, and records a true result in the
 * availability map. The take methods return a clone, empty the slot and drop the flag. The show
 * methods take the ad, pass adapter events on to the caller's listener, track them, and reload on
 * close or error.
 */
package com.talvirio.sdk.ads.offline;

import android.text.TextUtils;

import com.talvirio.sdk.Telnono;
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
import com.talvirio.sdk.ads.mediation.OnAdapterVideoShowListener;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.crazycache.config.ConfigRequestTempCache;
import com.talvirio.sdk.crazycache.entity.ConfigRequestTempEntity;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;
import com.talvirio.sdk.log.SdkLog;
import com.talvirio.sdk.other.FirebaseLog;
import com.talvirio.sdk.rcconfig.RCConfigManager;
import com.talvirio.sdk.utils.AdSizeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is held in plain HashMaps on one shared instance, each keyed by placement ID; a null
 * value in an ad map marks a slot that was taken or dropped, and the getters treat it the same as
 * a missing key.
 */
public class SpecialOfflineManager {
    /**
     * Created by getInstance on its first call and reused after that.
     */
    private static SpecialOfflineManager instance;
    private Map<String, BannerAd> bannerAds = new HashMap<>();
    private Map<String, NativeAd> nativeAds = new HashMap<>();
    private Map<String, InterstitialAd> interstitialAds = new HashMap<>();
    private Map<String, RewardedVideoAd> rewardedVideoAds = new HashMap<>();
    /**
     * Filled only by requestLoad once both the main context and an adapter were found;
     * isAdAvailable returns false for any placement not in this map, so availability can only
     * become true after such a request has started.
     */
    private Map<String, PlacementEntity> placements = new HashMap<>();
    /**
     * Only isAdAvailable writes here, and it only writes true; the take methods remove the entry,
     * and consumeAvailability removes it when it reads false.
     */
    private Map<String, Boolean> availability = new HashMap<>();

    public static SpecialOfflineManager getInstance()
    {
        if (instance == null) {
            instance = new SpecialOfflineManager();
        }

        return instance;
    }

    /**
     * The placement ID is stored as the ad source, the configured source ID as both source ID and
     * ad unit ID, and adType as both type and unit type; the two banner refresh flags are copied
     * from the global Telnono options so the adapter follows the app-wide setting.
     */
    private AdUnitEntity buildAdUnitEntity(String placmentId, String appId, String sourceId, int adType)
    {
        AdUnitEntity entity = new AdUnitEntity();
        entity.setAdSource(placmentId);
        entity.setSourceId(sourceId);
        entity.setNetworkAppId(appId);
        entity.setAdUnitId(sourceId);
        entity.setType(adType);
        entity.setAdUnitType(adType);
        entity.setBannerAutoRefreshSupport(Telnono.getInstance().getTelnonoOptions().isBannerAutoRefresh());
        entity.setThirdBannerAutoRefreshSupport(Telnono.getInstance().getTelnonoOptions().isThirdBannerAutoRefresh());
        return entity;
    }

    /**
     * Carries only the ID and type; isAdAvailable later reads this type to decide which ad map to
     * check.
     */
    private PlacementEntity buildPlacementEntity(String placementId,int adType)
    {
        PlacementEntity entity = new PlacementEntity();
        entity.setPlacementId(placementId);
        entity.setAdType(adType);
        return entity;
    }

    /**
     * Banners have no separate load-failure path here: onAdError is tracked as a show error and
     * passed to the app's banner listener. That listener is looked up again from MainContext on
     * each event, so one registered after the load starts still receives clicks, impressions and
     * errors.
     */
    private void loadBannerAd(AbstractAdapter adapter, AdUnitEntity adUnitEntity, AdSize adSize, PlacementEntity placementEntity)
    {
        AdSizeUtils.checkAdSize(adSize);
        String placementId = placementEntity.getPlacementId();
        SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",loadBannerAd start");
        adapter.loadAdapterBannerAd(adUnitEntity, adSize, placementEntity, null, new OnBannerAdListener() {
            @Override
            public void onAdClick() {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",loadBannerAd onAdClick");
                FirebaseLog.getInstance().trackSpecialOfflineClick(placementId);
                OnBannerShowListener listener = getBannerListener(placementId);
                if(listener != null)
                {
                    listener.onBannerClick();
                }
            }

            @Override
            public void onAdError(int errorCode, String errorMsg) {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",loadBannerAd onAdError code:"+errorCode+",message:"+errorMsg);
                // The int and String are joined as text, so code 3 with message "no fill" is
                // tracked as "3no fill".
                FirebaseLog.getInstance().trackSpecialOfflineShowError(placementId, errorCode+errorMsg);
                OnBannerShowListener listener = getBannerListener(placementId);
                if(listener != null)
                {
                    listener.onBannerError(errorCode, errorMsg);
                }
            }

            @Override
            public void onAdImpression() {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",loadBannerAd onAdImpression");
                FirebaseLog.getInstance().trackSpecialOfflineShow(placementId);
                OnBannerShowListener listener = getBannerListener(placementId);
                if(listener != null)
                {
                    listener.onBannerImpression();
                }
            }

            @Override
            public void onAdLoaded(BannerAd bannerAd) {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",loadBannerAd onAdLoaded");
                if(bannerAd != null)
                {
                    // The requested size is stored on the loaded banner so that whoever takes it
                    // later knows which size it was built for.
                    bannerAd.setAdSize(adSize);
                }

                // The put runs even when bannerAd is null; getBannerAd then yields null, and the
                // next isAdAvailable call requests again.
                bannerAds.put(placementId, bannerAd);
                FirebaseLog.getInstance().trackSpecialOfflineRequest(placementId, 1, "");
            }
        });
    }

    /**
     * App ID, source ID and network source are all read from RCConfigManager for this placement.
     * When there is no main context or no adapter for the configured source, the method returns
     * before tracking, recording or loading anything, so the call has no lasting effect.
     */
    private void requestLoad(String placementId, AdSize adSize, int adType)
    {
        SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",start load ad");
        MainContext mainContext = (MainContext) ContextProxy.getDefaultContext();
        PlacementEntity entity = buildPlacementEntity(placementId, adType);
        AdUnitEntity adUnitEntity = buildAdUnitEntity(placementId,
                RCConfigManager.getInstance().getSpecialOfflineAppId(placementId),
                RCConfigManager.getInstance().getSpecialOfflineSourceId(placementId),
                adType);
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(RCConfigManager.getInstance().getSpecialOfflineSource(placementId));
        if(mainContext == null)
        {
            return;
        }

        if(adapter == null)
        {
            return;
        }
        // Status -1 marks the start of a request; the load callbacks later track 1 on success and
        // 0 on failure.
        FirebaseLog.getInstance().trackSpecialOfflineRequest(placementId, -1, "");
        // Recording the placement here is what lets isAdAvailable check it later; a later request
        // replaces the entry, so the stored type is always the most recently requested one.
        placements.put(placementId, entity);
        // The adapter is initialised with the same unit entity before every load, including
        // reloads.
        adapter.initAdapter(placementId, mainContext, adUnitEntity, null);
        // ad types: 2 native, 3 rewarded video, 4 banner, 5 interstitial
        switch (adType)
        {
            case 4:
                loadBannerAd(adapter, adUnitEntity, adSize, entity);
                break;
            case 2:
                loadNativeAd(adapter, adUnitEntity, adSize, entity);
                break;
            case 5:
                loadInterstitialAd(adapter, adUnitEntity, adSize, entity);
                break;
            case 3:
                loadRewardedVideoAd(adapter, adUnitEntity, adSize, entity);
                break;
            // An unknown type still leaves the placement recorded and the adapter initialised, but
            // starts no load.
            default:
                break;
        }
    }

    /**
     * Returns null when there is no default context, and the banner callbacks then skip the app
     * listener.
     */
    private OnBannerShowListener getBannerListener(String placementId)
    {
        MainContext context = (MainContext) ContextProxy.getDefaultContext();
        if(context != null)
        {
            return context.getBannerShowListener(placementId);
        }

        return null;
    }

    /**
     * Success replaces any interstitial already cached for the placement; failure leaves the map
     * untouched and is only tracked.
     */
    private void loadInterstitialAd(AbstractAdapter adapter, AdUnitEntity adUnitEntity, AdSize adSize, PlacementEntity placementEntity)
    {
        String placementId = placementEntity.getPlacementId();
        SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",loadInterstitialAd start");
        adapter.loadAdapterInterstitialAd(adUnitEntity, adSize, placementEntity, new OnInterstitialLoadListener() {
            @Override
            public void onInterstitialLoadFailed(int errorCode, String errorMsg) {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",loadInterstitialAd failed code:"+errorCode+",message:"+errorMsg);
                FirebaseLog.getInstance().trackSpecialOfflineRequest(placementId, 0, errorCode + errorMsg);
            }

            @Override
            public void onInterstitialLoadSuccess(InterstitialAd interstitialAd) {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",loadInterstitialAd success");
                interstitialAds.put(placementId, interstitialAd);
                FirebaseLog.getInstance().trackSpecialOfflineRequest(placementId, 1, "");
            }
        });
    }

    /**
     * Only the first ad of a successful batch is kept; a null or empty list stores nothing and is
     * not tracked as a success, leaving the slot as it was.
     */
    private void loadNativeAd(AbstractAdapter adapter, AdUnitEntity adUnitEntity, AdSize adSize, PlacementEntity placementEntity)
    {
        String placementId = placementEntity.getPlacementId();
        SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",loadNaitveAd start");
        adapter.loadAdapterNativeAd(adUnitEntity,adSize,placementEntity, -1, new OnNativeLoadListener() {
            @Override
            public void onNativeLoadFailed(int errorCode, String errorMsg) {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",loadNaitveAd faild code:"+errorCode+",message:"+errorMsg);
                FirebaseLog.getInstance().trackSpecialOfflineRequest(placementId, 0, errorCode + errorMsg);
            }

            @Override
            public void onNativeLoadSuccess(List<NativeAd> ads) {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",loadNaitveAd success");
                if(ads != null && ads.size() > 0)
                {
                    nativeAds.put(placementId, ads.get(0));
                    FirebaseLog.getInstance().trackSpecialOfflineRequest(placementId, 1, "");
                }
            }
        });
    }

    /**
     * Same pattern as the interstitial load: success overwrites the cached ad, failure is only
     * logged and tracked with status 0.
     */
    private void loadRewardedVideoAd(AbstractAdapter adapter, AdUnitEntity adUnitEntity, AdSize adSize, PlacementEntity placementEntity)
    {
        String placementId = placementEntity.getPlacementId();
        SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",loadRewardedVideoAd start");
        adapter.loadAdapterRewardedVideo(adUnitEntity, adSize, placementEntity, new OnRewardedVideoLoadListener() {
            @Override
            public void onLoadFailed(int errorCode, String errorMsg) {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",loadRewardedVideoAd failed code:"+errorCode+",message:"+errorMsg);
                FirebaseLog.getInstance().trackSpecialOfflineRequest(placementId, 0, errorCode + errorMsg);
            }

            @Override
            public void onLoadSuccess(RewardedVideoAd rewardedVideoAd) {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",loadRewardedVideoAd success");
                rewardedVideoAds.put(placementId, rewardedVideoAd);
                FirebaseLog.getInstance().trackSpecialOfflineRequest(placementId, 1, "");
            }
        });
    }

    /**
     * Null for a placement that has never got past the checks in requestLoad.
     */
    private PlacementEntity getPlacement(String placementId)
    {
        if(placements.containsKey(placementId))
        {
            return placements.get(placementId);
        }

        return null;
    }

    private boolean isSpecialOfflineEnabled(String placementId)
    {
        return RCConfigManager.getInstance().isSpecialOfflineEnable(placementId);
    }

    /**
     * Reloads use the size and type saved in ConfigRequestTempCache rather than those of the last
     * loadAd call, and skip the enable check that loadAd makes; without a cache entry nothing is
     * loaded.
     */
    private void requestAd(String placementId)
    {
        ConfigRequestTempEntity requestTempEntity = ConfigRequestTempCache.getInstance().getTempEntity(placementId);
        if(requestTempEntity != null)
        {
            requestLoad(placementId, requestTempEntity.getAdSize(), requestTempEntity.getAdType());
        }
    }

    /**
     * Same body as requestAd; called from showInterstitialAd when there is no ad, or when the
     * shown ad closes or fails.
     */
    private void reloadInterstitialAd(String placementId)
    {
        ConfigRequestTempEntity requestTempEntity = ConfigRequestTempCache.getInstance().getTempEntity(placementId);
        if(requestTempEntity != null)
        {
            requestLoad(placementId, requestTempEntity.getAdSize(), requestTempEntity.getAdType());
        }
    }

    /**
     * Same body as requestAd; called from showRewardedVideoAd in the same three cases.
     */
    private void reloadRewardedVideoAd(String placementId)
    {
        ConfigRequestTempEntity requestTempEntity = ConfigRequestTempCache.getInstance().getTempEntity(placementId);
        if(requestTempEntity != null)
        {
            requestLoad(placementId, requestTempEntity.getAdSize(), requestTempEntity.getAdType());
        }
    }

    /**
     * Reads the cached banner without removing it; takeBannerAd is what empties the slot.
     */
    public BannerAd getBannerAd(String placementId)
    {
        if(bannerAds.containsKey(placementId))
        {
            return bannerAds.get(placementId);
        }

        return null;
    }

    /**
     * A placement whose enable flag is off is ignored. Each format maps to the numeric type used
     * throughout, for example INTERSTITIAL becomes requestLoad(placementId, adSize, 5).
     */
    public void loadAd(OfflineAdManager.AdFormat adFormat, AdSize adSize, String placementId)
    {
        if(!isSpecialOfflineEnabled(placementId))
        {
            return;
        }
        switch (adFormat)
        {
            case BANNER:
                requestLoad(placementId, adSize, 4);
                break;
            case NATIVE:
                requestLoad(placementId, adSize, 2);
                break;
            case INTERSTITIAL:
                requestLoad(placementId, adSize, 5);
                break;
            case REWARD:
                requestLoad(placementId, adSize, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Show start is tracked before it is known whether an ad exists. takeInterstitialAd runs first
     * and empties both the slot and the availability flag, so a second call cannot reuse the same
     * ad. With no cached ad a reload is requested and the caller gets code -1; with no adapter the
     * caller gets code -1 and no reload is made.
     */
    public void showInterstitialAd(String placementId, final OnInterstitialShowListener callback)
    {
        SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",showInterstitialAd start");
        FirebaseLog.getInstance().trackSpecialOfflineShowStart(placementId);
        InterstitialAd ad = takeInterstitialAd(placementId);
        final AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(RCConfigManager.getInstance().getSpecialOfflineSource(placementId));
        if(ad == null)
        {
            reloadInterstitialAd(placementId);
            if (callback != null) {
                callback.onInterstitialError(-1, "source is null");
            }

            return;
        }

        if(adapter == null)
        {
            if (callback != null) {
                callback.onInterstitialError(-1, "adapter is null");
            }

            return;
        }

        // Close and error both trigger a reload so the next show has an ad ready; clicks and
        // impressions are tracked before being passed on.
        adapter.showAdapterInterstitialAd(ad, new com.talvirio.sdk.ads.listener.OnInterstitialShowListener() {
            @Override
            public void onInterstitialClick() {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",onInterstitialClick");
                FirebaseLog.getInstance().trackSpecialOfflineClick(placementId);
                if (callback != null) {
                    callback.onInterstitialClick();
                }
            }

            @Override
            public void onInterstitialClose() {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",onInterstitialClose");
                reloadInterstitialAd(placementId);
                if (callback != null) {
                    callback.onInterstitialClose();
                }
            }

            @Override
            public void onInterstitialError(int errorCode, String errorMsg) {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",onInterstitialError code:"+errorCode+",message:" + errorMsg);
                FirebaseLog.getInstance().trackSpecialOfflineShowError(placementId, errorCode + errorMsg);
                reloadInterstitialAd(placementId);
                if (callback != null) {
                    callback.onInterstitialError(errorCode, errorMsg);
                }
            }

            @Override
            public void onInterstitialImpression() {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",onInterstitialImpression");
                FirebaseLog.getInstance().trackSpecialOfflineShow(placementId);
                if (callback != null) {
                    callback.onInterstitialImpression();
                }
            }
        });
    }

    /**
     * Works like showInterstitialAd, with the impression tracked at onVideoStart; finish and
     * playing events are only logged and passed on.
     */
    public void showRewardedVideoAd(String placementId, final OnRewardedVideoShowListener callback)
    {
        SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",showRewardedVideoAd start");
        FirebaseLog.getInstance().trackSpecialOfflineShowStart(placementId);
        RewardedVideoAd ad = takeRewardedVideoAd(placementId);
        final AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(RCConfigManager.getInstance().getSpecialOfflineSource(placementId));
        if(ad == null)
        {
            reloadRewardedVideoAd(placementId);
            if (callback != null) {
                callback.onRewardedVideoError(-1, "source is null");
            }

            return;
        }

        if(adapter == null)
        {
            if (callback != null) {
                callback.onRewardedVideoError(-1, "adapter is null");
            }

            return;
        }

        adapter.showAdapterRewardedVideo(ad, new OnAdapterVideoShowListener() {
            @Override
            public void onVideoClick() {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",onVideoClick");
                FirebaseLog.getInstance().trackSpecialOfflineClick(placementId);
                if (callback != null) {
                    callback.onRewardedVideoClick();
                }
            }

            @Override
            public void onVideoClose() {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",onVideoClose");
                reloadRewardedVideoAd(placementId);
                if (callback != null) {
                    callback.onRewardedVideoClose();
                }
            }

            @Override
            public void onVideoError(int errorCode, String errorMsg) {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",onVideoError code:"+errorCode+",message:"+errorMsg);
                FirebaseLog.getInstance().trackSpecialOfflineShowError(placementId, errorCode + errorMsg);
                reloadRewardedVideoAd(placementId);
                if (callback != null) {
                    callback.onRewardedVideoError(errorCode, errorMsg);
                }
            }

            @Override
            public void onVideoFinish() {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",onVideoFinish");
                if (callback != null) {
                    callback.onRewardedVideoFinish();
                }
            }

            @Override
            public void onVideoPlaying() {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",onVideoPlaying");
                if (callback != null) {
                    callback.onRewardedVideoPlaying();
                }
            }

            @Override
            public void onVideoRewarded(String sourceId, String pid) {
                SdkLog.log("[SpecialOffline] ,work for pid:" + pid + ",onVideoRewarded");
                if (callback != null) {
                    callback.onRewardedVideoRewarded(sourceId);
                }
            }

            @Override
            public void onVideoStart() {
                SdkLog.log("[SpecialOffline] ,work for pid:" + placementId + ",onVideoStart");
                FirebaseLog.getInstance().trackSpecialOfflineShow(placementId);
                if (callback != null) {
                    callback.onRewardedVideoStart();
                }
            }
        });
    }

    /**
     * Reads without removing, like getBannerAd; null for a missing or emptied slot.
     */
    public InterstitialAd getInterstitialAd(String placmentId)
    {
        if(interstitialAds.containsKey(placmentId))
        {
            return interstitialAds.get(placmentId);
        }

        return null;
    }

    /**
     * Reads without removing; a native ad is only dropped by isAdAvailable when the adapter
     * reports it invalid.
     */
    public NativeAd getNativeAd(String placementId)
    {
        if(nativeAds.containsKey(placementId))
        {
            return nativeAds.get(placementId);
        }

        return null;
    }

    /**
     * Reads without removing; takeRewardedVideoAd is what empties the slot.
     */
    public RewardedVideoAd getRewardedVideoAd(String placmentId)
    {
        if(rewardedVideoAds.containsKey(placmentId))
        {
            return rewardedVideoAds.get(placmentId);
        }

        return null;
    }

    /**
     * The check depends on the type recorded by requestLoad. Example for type 5: a cached
     * interstitial with a non-empty ad ID that the adapter reports as unavailable has its slot set
     * to null, a reload is requested through requestAd, and false is returned. A type other than
     * 2, 3, 4 or 5 returns false without any reload.
     */
    public boolean isAdAvailable(String placementId)
    {
        if(TextUtils.isEmpty(placementId))
        {
            return false;
        }

        PlacementEntity placementEntity = getPlacement(placementId);
        if(placementEntity == null )
        {
            return false;
        }
        int adType = placementEntity.getAdType();

        // an unusable cached ad is dropped and a new load is requested
        boolean available = false;
        boolean result = false;
        // Banners are judged only by a non-empty ad ID; the adapter is not consulted.
        if(adType == 4)
        {
            BannerAd bannerAd = getBannerAd(placementId);
            if(bannerAd == null)
            {
                requestAd(placementId);
            }else {
                if(TextUtils.isEmpty(bannerAd.getAdId()))
                {
                    bannerAds.put(placementId, null);
                    requestAd(placementId);
                }else {
                    available = true;
                }
            }
            result = available;
        }else if(adType == 2)
        {
            NativeAd nativeAd = getNativeAd(placementId);
            if(nativeAd != null)
            {
                // A missing adapter leaves available false, so the native ad is dropped and
                // reloaded just as if the adapter had rejected it.
                AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(RCConfigManager.getInstance().getSpecialOfflineSource(placementId));
                if(adapter != null)
                {
                    available = adapter.isAdapterNativeAdValid(nativeAd);
                }

                result = available;
                if(!result)
                {
                    nativeAds.put(placementId, null);
                    requestAd(placementId);
                }
            }   else {
                requestAd(placementId);
            }
        }else if(adType == 5)
        {
            NoxAd ad = getInterstitialAd(placementId);
            if(ad == null)
            {
                requestAd(placementId);
            }else {
                // The ad ID is what the adapter uses to look up the loaded interstitial, so an
                // empty ID cannot be checked and is handled as unusable.
                String source = ad.getAdId();
                if(!TextUtils.isEmpty(source))
                {
                    AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(RCConfigManager.getInstance().getSpecialOfflineSource(placementId));
                    if(adapter != null)
                    {
                        available = adapter.isAdapterInterstitialAvailable(source, placementId);
                    }
                    result = available;
                    if (!result) {
                        interstitialAds.put(placementId, null);
                        requestAd(placementId);
                    }
                }else {
                    interstitialAds.put(placementId, null);
                    requestAd(placementId);
                }
            }
        }else if(adType == 3)
        {
            NoxAd ad = getRewardedVideoAd(placementId);
            if(ad == null)
            {
                requestAd(placementId);
            }else {
                // Same handling as interstitials: an empty ID, a missing adapter or an unavailable
                // result all drop the slot and request a reload.
                String source = ad.getAdId();
                if(!TextUtils.isEmpty(source))
                {
                    AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(RCConfigManager.getInstance().getSpecialOfflineSource(placementId));
                    if(adapter != null)
                    {
                        available = adapter.isAdapterRewardedVideoAvailable(source, placementId);
                    }
                    result = available;
                    if (!result) {
                        rewardedVideoAds.put(placementId, null);
                        requestAd(placementId);
                    }
                }else {
                    rewardedVideoAds.put(placementId, null);
                    requestAd(placementId);
                }
            }
        }

        SdkLog.log("[SpecialOffline]  work for pid:" + placementId + ",has available,adType:" + adType + ",result:" + result);

        // Only a true result is stored; a false result leaves any earlier true entry unchanged.
        if(result)
        {
            availability.put(placementId, true);
        }

        return result;
    }

    /**
     * Returns the stored flag without removing a true entry, so repeated calls keep returning true
     * until a take method removes it; a placement with no entry yields false.
     */
    public boolean consumeAvailability(String placementId)
    {
        boolean result = false;
        if(availability.containsKey(placementId))
        {
            Object obj = availability.get(placementId);
            if(obj != null)
            {
                try{
                    result = (Boolean) obj;
                    if(!result)
                    {
                        availability.remove(placementId);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Unlike interstitial and rewarded ads, a taken banner triggers an immediate reload from
     * ConfigRequestTempCache, so the next banner request can find a fresh one. Show start is
     * tracked only when a banner is actually returned, but the availability flag is dropped in
     * every case.
     */
    public BannerAd takeBannerAd(String placementId)
    {
        BannerAd result = null;
        if(bannerAds.containsKey(placementId))
        {
            BannerAd ad = bannerAds.get(placementId);
            if(ad != null)
            {
                // The caller receives the result of clone() while the map slot is set to null, so
                // the same cached banner is never handed out twice.
                result = (BannerAd) ad.clone();
                bannerAds.put(placementId, null);
                ConfigRequestTempEntity requestTempEntity = ConfigRequestTempCache.getInstance().getTempEntity(placementId);
                if(requestTempEntity != null)
                {
                    requestLoad(placementId, requestTempEntity.getAdSize(), requestTempEntity.getAdType());
                }
            }
        }

        if(result != null){
            FirebaseLog.getInstance().trackSpecialOfflineShowStart(placementId);
        }
        availability.remove(placementId);

        return result;
    }

    /**
     * No reload here; showInterstitialAd requests one when the shown ad closes or fails. The
     * availability flag is dropped even when no ad was cached.
     */
    public InterstitialAd takeInterstitialAd(String placementId)
    {
        InterstitialAd result = null;
        if(interstitialAds.containsKey(placementId))
        {
            InterstitialAd ad = interstitialAds.get(placementId);
            if(ad != null) {
                result = (InterstitialAd) ad.clone();
                interstitialAds.put(placementId, null);
            }
        }

        availability.remove(placementId);
        return result;
    }

    /**
     * Works like takeInterstitialAd; the reload is left to showRewardedVideoAd's close and error
     * callbacks.
     */
    public RewardedVideoAd takeRewardedVideoAd(String placementId)
    {
        RewardedVideoAd result = null;
        if(rewardedVideoAds.containsKey(placementId))
        {
            RewardedVideoAd ad = rewardedVideoAds.get(placementId);
            if(ad != null) {
                result = (RewardedVideoAd) ad.clone();
                rewardedVideoAds.put(placementId, null);
            }
        }
        availability.remove(placementId);
        return result;
    }
}
