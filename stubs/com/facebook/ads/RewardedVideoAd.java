// Stand-in for the Facebook Audience Network SDK (not available here): a rewarded video. loadAd
// answers on the main looper with onAdLoaded(this) (onError for a placement id containing "fail");
// show() reports onLoggingImpression, onRewardedVideoCompleted and onRewardedVideoClosed.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends AdState<RewardedVideoAdListener> implements Ad {

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public LoadAdConfig.Builder<RewardedVideoAdListener, RewardedVideoLoadAdConfig> buildLoadAdConfig() {
        return new LoadAdConfig.Builder<>(RewardedVideoLoadAdConfig::new);
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        load(this, config, () -> {
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    public void show() {
        // Completion and close come at once; the real video plays first.
        present(l -> {
            l.onLoggingImpression(this);
            l.onRewardedVideoCompleted();
            l.onRewardedVideoClosed();
        });
    }

    public static class RewardedVideoLoadAdConfig extends LoadAdConfig<RewardedVideoAdListener> {
        private RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            super(listener);
        }
    }
}
