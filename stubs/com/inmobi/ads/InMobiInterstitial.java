// Stand-in for the InMobi SDK 10 (not available here): an interstitial or rewarded ad. load answers
// on the main looper with fetched and both load-succeeded callbacks (onAdLoadFailed for a negative
// placement id); show reports will-display, both displayed callbacks, rewards unlocked and
// dismissed, after which the ad is no longer ready.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;
import java.util.Map;

import standin.Delivery;

public class InMobiInterstitial {

    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        Delivery.post(() -> {
            if (placementId < 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("NO_FILL"));
                return;
            }
            ready = true;
            AdMetaInfo info = new AdMetaInfo();
            listener.onAdFetchSuccessful(this, info);
            listener.onAdLoadSucceeded(this);
            listener.onAdLoadSucceeded(this, info);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        Delivery.post(() -> {
            AdMetaInfo info = new AdMetaInfo();
            listener.onAdWillDisplay(this);
            listener.onAdDisplayed(this);
            listener.onAdDisplayed(this, info);
            // Every shown ad is rewarded here; the SDK unlocks rewards only for rewarded
            // placements.
            Map<Object, Object> rewards = new HashMap<>();
            rewards.put("coins", 1);
            listener.onRewardsUnlocked(this, rewards);
            listener.onAdDismissed(this);
        });
    }
}
