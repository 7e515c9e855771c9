/*
 * Requests promo ads through the bidding BidContext, parses the response into PromoAd objects, and
 * caches their videos one at a time into PromoAdStore. Control passes from requestAds to
 * getBidResponse, then BidResponseHandler.onSuccess, BidAdParser, cacheAds and the recursive
 * cacheFrom, and each cache step starts only after the previous VideoCacheTask reports. The
 * listener gets onPromoAdsCached as soon as the first video caches and onPromoAdsLoadFailed if
 * none do; later successes are still stored, with no callback. getCachedAd and isCached read the
 * store, by rotating poll and by non-moving peek respectively.
 */
package com.talvirio.sdk.ads.promocache;

import android.content.Context;

import com.talvirio.sdk.ads.bid.BidContext;
import com.talvirio.sdk.ads.c.CacheCallback;
import com.talvirio.sdk.ads.entity.PromoAd;
import com.talvirio.sdk.ads.listener.OnBidResponseListener;
import com.talvirio.sdk.ads.promo.listener.OnPromoAdsLoadListener;
import com.talvirio.sdk.core.proxy.ContextProxy;
import com.talvirio.sdk.entity.SDKBidResponseEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.other.FirebaseLog;

import java.util.LinkedList;

/**
 * 预缓存的广告API实现类
 */
public class PromoAdLoader {

    private static PromoAdLoader instance;
    /**
     * Starting position for cacheAds. The shown code never changes it, so caching starts at index
     * 0.
     */
    int currentIndex = 0;

    public static PromoAdLoader getInstance() {
        if (instance == null) {
            instance = new PromoAdLoader();
        }

        return instance;
    }

    /**
     * Starts a run with a fresh one-element flag array shared by all its recursive steps. The
     * anonymous callbacks can capture only final variables, so the mutable flag needs an array
     * holder.
     */
    private void cacheFrom(final int index, final Context context, final String placementId, final LinkedList<PromoAd> ads, final OnPromoAdsLoadListener listener) {
        cacheFrom(index, context, placementId, ads, listener, new boolean[]{false});
    }

    private void cacheFrom(final int index, final Context context, final String placementId, final LinkedList<PromoAd> ads, final OnPromoAdsLoadListener listener, final boolean[] cached) {
        // Reached past the last ad. If no ad cached (for example, 3 ads that all report "-1", or
        // an empty list that hits this at once), one failure is logged and reported.
        if (index >= ads.size()) {
            if (!cached[0]) {
                FirebaseLog.getInstance().trackPromoRequestCache(placementId, 0, "cache failed");

                if (listener != null) {
                    listener.onPromoAdsLoadFailed(-1, "cache failed");
                }
            }
        } else {
            final PromoAd ad = ads.get(index);

            String url = ad.getAdSourceUrl();

            // The next ad starts only inside this callback, so downloads run strictly one after
            // another. AsyncTask delivers onPostExecute on the main thread, so the recursion
            // continues there.
            new VideoCacheTask(placementId).execute(context, url, new CacheCallback() {
                @Override
                public void onCached(String result, String cachePath) {
                    // "-1" is the failure marker. Any other string counts as success, including
                    // "null" when cacheVideo returned null, because String.valueOf turns null into
                    // "null".
                    if (!"-1".equals(result)) {
                        ad.setAdSourceCachePath(cachePath);
                        ad.setCacheSuccess(true);

                        ad.setPlacementId(placementId);

                        //缓存成功后，添加到页面View展示的广告数据
                        PromoAdStore.getInstance().addAd(placementId, ad);

                        // Only the first successful cache in a run logs and notifies the listener;
                        // later successes are only added to the store.
                        if (!cached[0]) {
                            cached[0] = true;

                            FirebaseLog.getInstance().trackPromoRequestCache(placementId, 1, "");
                            if (listener != null) {
                                listener.onPromoAdsCached();
                            }
                        }
                    }

                    // Runs after a failure as well as after a success, so one failed video does
                    // not stop the rest.
                    PromoAdLoader.this.cacheFrom(index + 1, context, placementId, ads, listener, cached);
                }
            });
        }
    }

    /**
     * 缓存广告方法
     */
    final void cacheAds(final Context context, final String placementId, final LinkedList<PromoAd> ads, final OnPromoAdsLoadListener listener) {
        // The cache status is logged as -1 before caching begins; cacheFrom later logs 1 on the
        // first success or 0 if all fail.
        FirebaseLog.getInstance().trackPromoRequestCache(placementId, -1, "");
        cacheFrom(currentIndex, context, placementId, ads, listener);
    }

    /**
     * 获取缓存的广告
     */
    public PromoAd getCachedAd(String placementId) {
        // Advances the placement's rotation, whereas isCached peeks without moving it.
        return  PromoAdStore.getInstance().pollAd(placementId);
    }

    /**
     * API:请求广告
     */
    public void requestAds(String placementId, AdSize adSize, final OnPromoAdsLoadListener listener) {
        // If no bid context is registered under this key, the request fails at once with "params
        // error" and no bid is made.
        BidContext bidContext = (BidContext) ContextProxy.getNoxContext("aiad_bid_context");

        if (bidContext == null) {
            if (listener != null) {
                listener.onPromoAdsLoadFailed(-1, "params error");
            }
        } else {
            FirebaseLog.getInstance().trackPromoRequest(placementId, -1);
            bidContext.getBidResponse(false, placementId, adSize, 10, null, new BidResponseHandler(this , placementId, bidContext, listener));

        }
    }

    /**
     * 判断是否有缓存广告
     */
    public boolean isCached(String placementId) {
        return PromoAdStore.getInstance().peekAd(placementId) != null;
    }

    /**
     * Carries the loader, placement, bid context and listener from the bid request into the parse
     * and cache steps.
     */
    static class BidResponseHandler implements OnBidResponseListener {

        final PromoAdLoader loader;
        final String placementId;
        final OnPromoAdsLoadListener listener;
        final BidContext noxContext;

        BidResponseHandler(PromoAdLoader loader, String placemendId, BidContext bidContext, OnPromoAdsLoadListener listener) {
            this.loader = loader;
            this.placementId = placemendId;
            this.noxContext = bidContext;
            this.listener = listener;
        }

        @Override
        public void onFailed(SDKBidResponseEntity entity, int errorCode, String errorMessage) {
            FirebaseLog.getInstance().trackPromoRequest(placementId, 0, String.valueOf(errorCode) + errorMessage);

            if (listener != null) {
                listener.onPromoAdsLoadFailed(errorCode, errorMessage);
            }
        }

        @Override
        public void onSuccess(SDKBidResponseEntity entity) {
            FirebaseLog.getInstance().trackPromoRequest(placementId, 1);

            BidAdParser parser = new BidAdParser();

            parser.parseEntity(entity, new BidAdParser.ParseCallback() {
                @Override
                public void onSuccess(LinkedList<PromoAd> ads) {
                    FirebaseLog.getInstance().trackPromoRequestParse(placementId, 1, "");

                    // The bid context's Context is what cacheAds uses to resolve the cache
                    // directory.
                    loader.cacheAds(noxContext.getContext(), placementId, ads, listener);
                }

                @Override
                public void onFailure() {
                    FirebaseLog.getInstance().trackPromoRequestParse(placementId, 0, "");

                    if (listener != null) {
                        // A parse failure is reported as -1 "transform failed"; bid failures pass
                        // their own code and message through.
                        listener.onPromoAdsLoadFailed(-1, "transform failed");
                    }
                }
            });
        }
    }
}
