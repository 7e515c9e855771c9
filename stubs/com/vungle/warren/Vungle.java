// Stand-in for the Vungle SDK 6 (not available here): its entry class. init records the app
// context and answers onSuccess on the main looper; loads need no init and answer on the main
// looper with the placement id asked (onError for a placement id containing "fail"); a loaded
// placement can be played once: playAd reports start, viewed, rewarded and end.
package com.vungle.warren;

import android.content.Context;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

import standin.Delivery;

public final class Vungle {

    private static final Set<String> playable = new HashSet<>();
    static Context appContext;

    private Vungle() {
    }

    /**
     * appId is ignored here; the real SDK initialises against the app id it is given.
     */
    public static void init(String appId, Context context, InitCallback callback) {
        appContext = context.getApplicationContext();
        Delivery.post(() -> {
            if (callback != null) callback.onSuccess();
        });
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        Delivery.answerLoad(placementId, () -> {
            if (callback != null) callback.onError(placementId, new VungleException(1, "No fill"));
        }, () -> {
            playable.add(placementId);
            if (callback != null) callback.onAdLoad(placementId);
        });
    }

    public static boolean canPlayAd(String placementId) {
        return playable.contains(placementId);
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        final boolean played = playable.remove(placementId);
        Delivery.post(() -> {
            if (callback == null) return;
            if (!played) {
                callback.onError(placementId, new VungleException(10, "Ad not playable"));
                return;
            }
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId, true, false);
            callback.onAdEnd(placementId);
        });
    }

    /** Banners: the next show of a loaded placement takes it. */
    static boolean takePlayable(String placementId) {
        return playable.remove(placementId);
    }
}
