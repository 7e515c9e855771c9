// Stand-in for the Vungle SDK 6 (not available here): banner loading and showing. loadBanner is
// loadAd's rule; getBanner takes a loaded placement and returns its view (null when the placement
// is not loaded or the SDK was never initialised), reporting start and viewed on the main looper.
package com.vungle.warren;

import standin.Delivery;

public final class Banners {

    private Banners() {
    }

    /**
     * config's size is ignored here, unlike the real SDK.
     */
    public static void loadBanner(String placementId, BannerAdConfig config, LoadAdCallback callback) {
        Vungle.loadAd(placementId, callback);
    }

    public static VungleBanner getBanner(String placementId, BannerAdConfig config, PlayAdCallback callback) {
        if (Vungle.appContext == null || !Vungle.takePlayable(placementId)) {
            return null;
        }
        VungleBanner banner = new VungleBanner(Vungle.appContext);
        Delivery.post(() -> {
            if (callback == null || banner.isDestroyed()) return;
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
        });
        return banner;
    }
}
