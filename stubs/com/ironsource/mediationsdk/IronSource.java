// Stand-in for the ironSource SDK in demand-only mode (not available here): its entry class. Loads
// answer asynchronously on the main looper, to the one listener set per ad type, with the instance
// id asked; an instance id containing "fail" gets the load-failed callback. Showing a ready
// instance reports opened, (rewarded,) closed; showing one not ready reports show-failed. Nothing
// needs initialising in the stand-in.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

import standin.Delivery;

public final class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL
    }

    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewardedVideos = new HashSet<>();
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;

    private IronSource() {
    }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(String instanceId) {
        Delivery.answerLoad(instanceId, () -> {
            if (interstitialListener != null) interstitialListener.onInterstitialAdLoadFailed(instanceId, noFill());
        }, () -> {
            readyInterstitials.add(instanceId);
            if (interstitialListener != null) interstitialListener.onInterstitialAdReady(instanceId);
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        // Nothing appears on screen in this stub: a ready instance is used up here and opened and
        // closed arrive together on the next main-looper turn, and a click is never reported,
        // unlike ironSource, which reports closed only when the user dismisses the ad.
        final boolean shown = readyInterstitials.remove(instanceId);
        final ISDemandOnlyInterstitialListener l = interstitialListener;
        Delivery.post(() -> {
            if (l == null) return;
            if (!shown) {
                l.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "Show failed"));
                return;
            }
            l.onInterstitialAdOpened(instanceId);
            l.onInterstitialAdClosed(instanceId);
        });
    }

    public static void loadISDemandOnlyRewardedVideo(String instanceId) {
        Delivery.answerLoad(instanceId, () -> {
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdLoadFailed(instanceId, noFill());
        }, () -> {
            readyRewardedVideos.add(instanceId);
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdLoadSuccess(instanceId);
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewardedVideos.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        // No video plays in this stub: opened, rewarded and closed arrive together at once, unlike
        // ironSource, which rewards only after the video has been watched.
        final boolean shown = readyRewardedVideos.remove(instanceId);
        final ISDemandOnlyRewardedVideoListener l = rewardedVideoListener;
        Delivery.post(() -> {
            if (l == null) return;
            if (!shown) {
                l.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "Show failed"));
                return;
            }
            l.onRewardedVideoAdOpened(instanceId);
            l.onRewardedVideoAdRewarded(instanceId);
            l.onRewardedVideoAdClosed(instanceId);
        });
    }

    private static IronSourceError noFill() {
        return new IronSourceError(509, "No ads to show");
    }
}
