/*
 * Builds adapter-facing show listeners that run the caller's Hooks before relaying each event to
 * the app's listener. interstitial maps its four callbacks one-to-one. rewardedVideo maps seven
 * adapter video callbacks onto the app's rewarded-video listener, but the hooks see only start,
 * click, error and close. Each wrapper holds just the hooks and listener passed in and keeps no
 * other state.
 */
package com.talvirio.sdk.ads.mediation;

import com.talvirio.sdk.ads.listener.OnInterstitialShowListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;

/**
 * Hands the show events an adapter reports for an interstitial or a rewarded video on to the
 * app's listener (which may be null), after the caller's hooks have run.
 */
public class AdapterShowBridge {

    /**
     * What the caller does besides forwarding; nothing by default.
     */
    public static class Hooks {
        /**
         * The impression of an interstitial, the start of a video.
         */
        public void onShow() {
        }

        public void onClick() {
        }

        public void onShowError(int code, String msg) {
        }

        /**
         * The ad closed or failed to show; called after onShowError.
         */
        public void onEnd() {
        }
    }

    /**
     * hooks is used without a null check, so pass a Hooks instance even when no extra work is
     * needed; the base class does nothing.
     */
    public static OnInterstitialShowListener interstitial(final Hooks hooks,
            final com.talvirio.sdk.export.listener.OnInterstitialShowListener listener) {
        return new OnInterstitialShowListener() {
            @Override
            public void onInterstitialImpression() {
                hooks.onShow();
                if (listener != null) {
                    listener.onInterstitialImpression();
                }
            }

            @Override
            public void onInterstitialClick() {
                hooks.onClick();
                if (listener != null) {
                    listener.onInterstitialClick();
                }
            }

            @Override
            public void onInterstitialClose() {
                hooks.onEnd();
                if (listener != null) {
                    listener.onInterstitialClose();
                }
            }

            @Override
            public void onInterstitialError(int code, String msg) {
                // An error runs onShowError and then onEnd before the app hears of it, so any
                // end-of-show work in the hooks has already happened when the app callback runs.
                hooks.onShowError(code, msg);
                hooks.onEnd();
                if (listener != null) {
                    listener.onInterstitialError(code, msg);
                }
            }
        };
    }

    public static OnAdapterVideoShowListener rewardedVideo(final Hooks hooks, final OnRewardedVideoShowListener listener) {
        return new OnAdapterVideoShowListener() {
            @Override
            public void onVideoStart() {
                hooks.onShow();
                if (listener != null) {
                    listener.onRewardedVideoStart();
                }
            }

            @Override
            public void onVideoPlaying() {
                if (listener != null) {
                    listener.onRewardedVideoPlaying();
                }
            }

            @Override
            public void onVideoError(int code, String msg) {
                hooks.onShowError(code, msg);
                hooks.onEnd();
                if (listener != null) {
                    listener.onRewardedVideoError(code, msg);
                }
            }

            @Override
            public void onVideoFinish() {
                // Playing and finish bypass the hooks and are only forwarded. Finish does not end
                // the show; only close or error reach onEnd.
                if (listener != null) {
                    listener.onRewardedVideoFinish();
                }
            }

            @Override
            public void onVideoClick() {
                hooks.onClick();
                if (listener != null) {
                    listener.onRewardedVideoClick();
                }
            }

            @Override
            public void onVideoClose() {
                // Close is the normal path to onEnd for a video, and the app's close callback
                // comes after it.
                hooks.onEnd();
                if (listener != null) {
                    listener.onRewardedVideoClose();
                }
            }

            @Override
            public void onVideoRewarded(String rewardItem, String placementId) {
                if (listener != null) {
                    listener.onRewardedVideoRewarded(rewardItem);
                }
            }
        };
    }
}
