/*
 * Keeps placement configs and loaded ads in in-memory HashMaps, with every map access guarded by
 * the instance lock. Each entry stays until a later put replaces it; only the native entries can
 * be removed. Whether a placement was ever configured also survives restarts through a timestamp
 * in SpUtils under a per-placement key. The banner refresh interval comes from the placement if it
 * sets one, and otherwise from the app's options.
 */
package com.talvirio.sdk.ads.configration;

import android.content.Context;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.entity.AppOpenAd;
import com.talvirio.sdk.ads.entity.AudioAd;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.InterstitialAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.RewardedVideoAd;
import com.talvirio.sdk.ads.entity.VideoAd;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The placements the loads check, and the loaded ads by ad id, which the impression, click and
 * open paths look up again. Banners of the SSP banner path are kept by placement id.
 */
public class AdPlacementManager {

    /**
     * The placement id is appended to this prefix, for example "placement_load_time_" + "p1" gives
     * "placement_load_time_p1".
     */
    private static final String KEY_LOAD_TIME = "placement_load_time_";

    private static AdPlacementManager instance;

    /**
     * Configs by placement id; calling initAdPlacementManager again for the same id replaces the
     * earlier config.
     */
    private final Map<String, PlacementEntity> placements = new HashMap<>();
    /**
     * The latest banner per placement id, separate from bannerAds, which is keyed by ad id.
     */
    private final Map<String, BannerAd> placementBannerAds = new HashMap<>();
    private final Map<String, BannerAd> bannerAds = new HashMap<>();
    private final Map<String, NativeAd> nativeAds = new HashMap<>();
    /**
     * Keyed by ad id; an id with no entry reads as not shown.
     */
    private final Map<String, Boolean> nativeShowedStates = new HashMap<>();
    private final Map<String, InterstitialAd> interstitialAds = new HashMap<>();
    private final Map<String, RewardedVideoAd> rewardedVideoAds = new HashMap<>();
    private final Map<String, AudioAd> audioAds = new HashMap<>();
    private final Map<String, AppOpenAd> appOpenAds = new HashMap<>();
    /**
     * Integer states per placement id, stored as given without any check.
     */
    private final Map<String, Integer> rewardedStates = new HashMap<>();
    private final Map<String, Integer> videoStates = new HashMap<>();

    public static synchronized AdPlacementManager getInstance() {
        if (instance == null) {
            instance = new AdPlacementManager();
        }
        return instance;
    }

    public synchronized void initAdPlacementManager(String pid, PlacementEntity placement) {
        placements.put(pid, placement);
    }

    public synchronized PlacementEntity getPlacement(String pid) {
        // A null id returns null without a lookup.
        return pid == null ? null : placements.get(pid);
    }

    /**
     * True while no config was ever stored for the placement, in this run or (through
     * saveCappingData) an earlier one.
     */
    public boolean isPlacementFirstLoad(String pid) {
        // The in-memory config is checked first. Otherwise the stored time decides, with 0 as the
        // default: pid "p1" with nothing stored gives 0, which counts as a first load, and any
        // nonzero stored time does not. With no default context, the placement also counts as a
        // first load.
        if (getPlacement(pid) != null) {
            return false;
        }
        BaseContext baseContext = ContextProxy.getDefaultContext();
        Context context = baseContext == null ? null : baseContext.getContext();
        return context == null || SpUtils.getLong(context, KEY_LOAD_TIME + pid, 0) == 0;
    }

    /**
     * Records when the placement's config was loaded.
     */
    public void saveCappingData(Context context, String pid) {
        // Nothing is written unless the placement's config is already in memory, so this must come
        // after initAdPlacementManager for that id.
        if (context == null || getPlacement(pid) == null) {
            return;
        }
        // The current time in milliseconds is stored; isPlacementFirstLoad reads only whether it
        // is nonzero.
        SpUtils.putLong2(context, KEY_LOAD_TIME + pid, System.currentTimeMillis());
    }

    /**
     * Seconds between banner refreshes, -1 for none: the placement's own value, else the app's
     * auto-refresh option.
     */
    public int getBannerRefreshFrequency(String pid) {
        // A value set on the placement wins even when auto-refresh is off in the options.
        PlacementEntity placement = getPlacement(pid);
        if (placement != null && placement.getBannerRefreshFrequency() != null) {
            return placement.getBannerRefreshFrequency();
        }
        if (Telnono.getInstance().getTelnonoOptions().isBannerAutoRefresh()) {
            // The option's interval is narrowed to int; with auto-refresh off and no placement
            // value, the result is -1.
            return (int) Telnono.getInstance().getTelnonoOptions().getBannerAutoRefreshIntervalSec();
        }
        return -1;
    }

    public synchronized void saveBannerAd(String pid, BannerAd ad) {
        placementBannerAds.put(pid, ad);
    }

    public synchronized BannerAd getCurrentBannerPlacementSource(String pid) {
        return placementBannerAds.get(pid);
    }

    public synchronized void addBannerPlacementSourceByAdId(String adId, BannerAd ad) {
        bannerAds.put(adId, ad);
    }

    public synchronized BannerAd getCurrentImpressionBannerAd(String adId) {
        return bannerAds.get(adId);
    }

    public synchronized void addNativePlacementSourceByAdId(String adId, NativeAd ad) {
        nativeAds.put(adId, ad);
    }

    public synchronized NativeAd getCurrentNativePlacementSource(String adId) {
        return nativeAds.get(adId);
    }

    /**
     * The showed flag is removed along with the ad, so an ad later stored under the same id starts
     * as not shown.
     */
    public synchronized void removeTelnonoNative(String adId) {
        nativeAds.remove(adId);
        nativeShowedStates.remove(adId);
    }

    public synchronized boolean getNativeShowedState(String adId) {
        // A missing or null flag compares unequal to TRUE, so it reads as false.
        return Boolean.TRUE.equals(nativeShowedStates.get(adId));
    }

    public synchronized void changeNativeSourceShowedState(String adId, boolean showed) {
        nativeShowedStates.put(adId, showed);
    }

    public synchronized void addInterstitialPlacementSourceByAdId(String adId, InterstitialAd ad) {
        interstitialAds.put(adId, ad);
    }

    public synchronized InterstitialAd getCurrentInterstitialPlacementSource(String adId) {
        return interstitialAds.get(adId);
    }

    public synchronized void addRewardedVideoPlacementSource(String adId, RewardedVideoAd ad) {
        rewardedVideoAds.put(adId, ad);
    }

    public synchronized RewardedVideoAd getCurrentRewardVideoPlacementSource(String adId) {
        return rewardedVideoAds.get(adId);
    }

    /**
     * No path stores video ads, so this is null.
     */
    public VideoAd getCurrentVideoPlacementSource(String pid) {
        return null;
    }

    public synchronized void addAudioAdPlacementSourceByAdId(String adId, AudioAd ad) {
        audioAds.put(adId, ad);
    }

    public synchronized void addAppOpenAdPlacementSourceByAdId(String adId, AppOpenAd ad) {
        appOpenAds.put(adId, ad);
    }

    public synchronized void setRewardedState(String pid, int state) {
        rewardedStates.put(pid, state);
    }

    public synchronized void setVideoState(String pid, int state) {
        videoStates.put(pid, state);
    }
}
