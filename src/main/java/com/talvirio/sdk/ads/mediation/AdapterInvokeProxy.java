/*
 * Lazily created singleton that routes a load of one ad format to the network adapter of one ad
 * unit. Each load method follows the same steps. First, prepare looks up the adapter by the unit's
 * ad source through AdUnitManager and initialises it with the placement id. Then the format's
 * adapter load is called with the caller's listener. The proxy itself reports failures only with
 * code -1, as either "adapter not found" or "load exception"; success and any other failure come
 * from the adapter through the same listener.
 */
package com.talvirio.sdk.ads.mediation;

import com.talvirio.sdk.ads.MainContext;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.listener.OnAudioLoadListener;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.ads.listener.OnInterstitialLoadListener;
import com.talvirio.sdk.ads.listener.OnRewardedVideoLoadListener;
import com.talvirio.sdk.ads.openads.listener.OnAppOpenAdsLoadListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.entity.PlacementEntity;
import com.talvirio.sdk.export.entity.AdSize;

/**
 * Finds the adapter of an ad unit's network, initialises it and starts the load. A missing adapter
 * or a load that throws is reported through the load listener's failure callback.
 */
public class AdapterInvokeProxy {

    private static AdapterInvokeProxy instance;

    /**
     * synchronized makes concurrent first calls create a single shared instance; later calls still
     * take the lock.
     */
    public static synchronized AdapterInvokeProxy getInstance() {
        if (instance == null) {
            instance = new AdapterInvokeProxy();
        }
        return instance;
    }

    /**
     * Returns the initialised adapter of the unit, or null when there is none.
     */
    private AbstractAdapter prepare(MainContext context, PlacementEntity placement, AdUnitEntity unit) {
        // Runs before every load, so initAdapter is called again on each call for the placement
        // and unit.
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(unit.getAdSource());
        if (adapter != null) {
            adapter.initAdapter(placement.getPlacementId(), context, unit, null);
        }
        return adapter;
    }

    public void loadBannerAd(MainContext context, AdSize adSize, PlacementEntity placement, AdUnitEntity unit, OnBannerAdListener listener) {
        // prepare is called outside the try, so an exception thrown while finding or initialising
        // the adapter reaches the caller, not the listener. A null unit or placement fails the
        // same way.
        AbstractAdapter adapter = prepare(context, placement, unit);
        // The listener is used without a null check, so every load method needs a non-null
        // listener.
        if (adapter == null) {
            listener.onAdError(-1, "adapter not found");
            return;
        }
        // The catch covers Exception only, so an Error thrown by the adapter still propagates.
        try {
            adapter.loadAdapterBannerAd(unit, adSize, placement, null, listener);
        } catch (Exception e) {
            listener.onAdError(-1, "load exception");
        }
    }

    public void loadInterstitialAd(MainContext context, PlacementEntity placement, AdUnitEntity unit, OnInterstitialLoadListener listener) {
        AbstractAdapter adapter = prepare(context, placement, unit);
        if (adapter == null) {
            listener.onInterstitialLoadFailed(-1, "adapter not found");
            return;
        }
        try {
            adapter.loadAdapterInterstitialAd(unit, null, placement, listener);
        } catch (Exception e) {
            listener.onInterstitialLoadFailed(-1, "load exception");
        }
    }

    public void loadRewardedVideoAd(MainContext context, PlacementEntity placement, AdUnitEntity unit, OnRewardedVideoLoadListener listener) {
        AbstractAdapter adapter = prepare(context, placement, unit);
        if (adapter == null) {
            listener.onLoadFailed(-1, "adapter not found");
            return;
        }
        try {
            adapter.loadAdapterRewardedVideo(unit, null, placement, listener);
        } catch (Exception e) {
            listener.onLoadFailed(-1, "load exception");
        }
    }

    /**
     * Unlike loadBannerAd, this signature puts adSize after placement, though the adapter call
     * still takes unit, adSize, placement in that order. The same holds for loadAppOpenAd.
     */
    public void loadAudioAd(MainContext context, PlacementEntity placement, AdUnitEntity unit, AdSize adSize, OnAudioLoadListener listener) {
        AbstractAdapter adapter = prepare(context, placement, unit);
        if (adapter == null) {
            listener.onLoadFailed(-1, "adapter not found");
            return;
        }
        try {
            adapter.loadAdapterAudioAd(unit, adSize, placement, listener);
        } catch (Exception e) {
            listener.onLoadFailed(-1, "load exception");
        }
    }

    public void loadAppOpenAd(MainContext context, PlacementEntity placement, AdUnitEntity unit, AdSize adSize, OnAppOpenAdsLoadListener listener) {
        AbstractAdapter adapter = prepare(context, placement, unit);
        if (adapter == null) {
            listener.onAppOpenAdsLoadFailed(-1, "adapter not found");
            return;
        }
        try {
            adapter.loadAdapterAppOpenAd(unit, adSize, placement, listener);
        } catch (Exception e) {
            listener.onAppOpenAdsLoadFailed(-1, "load exception");
        }
    }
}
