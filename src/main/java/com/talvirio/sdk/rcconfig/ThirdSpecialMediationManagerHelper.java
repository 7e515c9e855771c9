package com.talvirio.sdk.rcconfig;

import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.entity.NoxAd;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad ready on each placement of the remote-config third mediation branch, one per placement.
 * Taking a banner or native ad starts the next load.
 */
public class ThirdSpecialMediationManagerHelper {

    private static ThirdSpecialMediationManagerHelper instance;

    private final Map<String, NoxAd> readyAds = new HashMap<>();

    public static synchronized ThirdSpecialMediationManagerHelper getInstance() {
        if (instance == null) {
            instance = new ThirdSpecialMediationManagerHelper();
        }
        return instance;
    }

    /**
     * The ready ad, left in place; null when there is none.
     */
    public synchronized NoxAd getAvailableThirdAd(String pid) {
        return readyAds.get(pid);
    }

    public BannerAd pullBannerAd(String pid) {
        return (BannerAd) pull(pid, BannerAd.class);
    }

    public NativeAd pullNativeAd(String pid) {
        return (NativeAd) pull(pid, NativeAd.class);
    }

    /**
     * Replaces any ad already held for the placement.
     */
    synchronized void putAd(String pid, NoxAd ad) {
        readyAds.put(pid, ad);
    }

    /**
     * Unlike pull, this takes the ad without starting the next load.
     */
    synchronized NoxAd takeAd(String pid) {
        return readyAds.remove(pid);
    }

    /**
     * The check and the removal share one lock, so two callers can never take the same ad; a
     * missing ad or one of the other type stays in place and starts no reload.
     */
    private NoxAd pull(String pid, Class<? extends NoxAd> type) {
        NoxAd ad;
        synchronized (this) {
            ad = readyAds.get(pid);
            if (!type.isInstance(ad)) {
                return null;
            }
            readyAds.remove(pid);
        }
        // Runs after the lock is released, once for each ad actually taken.
        ThirdSpecialMediationManager.getInstance().reload(pid);
        return ad;
    }
}
