package com.talvirio.sdk.ads.bidding;

import com.talvirio.sdk.adcache.AdCacheManager;
import com.talvirio.sdk.ads.entity.NoxAd;

/**
 * The cached mediation ad that takes part in bidding for a placement. It only looks at the cache
 * and never takes the ad out of it.
 */
public class BiddingNoxAdSource {

    private static BiddingNoxAdSource instance;

    public static synchronized BiddingNoxAdSource getInstance() {
        if (instance == null) {
            instance = new BiddingNoxAdSource();
        }
        return instance;
    }

    /**
     * The next cached ad of the placement, or null when there is none or when formatType is not -1
     * and the ad is of another type.
     */
    public NoxAd getAvailableAd(String pid, int formatType) {
        NoxAd ad = AdCacheManager.getInstance().peekAd(pid);
        if (ad == null) {
            return null;
        }
        // -1 accepts any type. An ad whose type is null matches only -1.
        if (formatType != -1 && (ad.getAdType() == null || ad.getAdType().intValue() != formatType)) {
            return null;
        }
        return ad;
    }
}
