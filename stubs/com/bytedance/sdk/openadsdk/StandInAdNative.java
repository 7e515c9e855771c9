// Stand-in for the Pangle SDK (not available here): the ad loader behind TTAdNative and the ads it
// loads. Each load answers on the main looper with an ad for the code id asked (the video loads
// then report cached) or, for a code id containing "fail", onError(20001, "no ad"). Shows report,
// in order: shown, video complete, reward (rewarded only) and close; an app-open ad reports shown
// and its countdown ending. An express banner renders into a new view and reports onAdShow once
// that view is attached to a window.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Collections;

import standin.Delivery;

/**
 * Serves every load from local code rather than a network request, so nothing here reflects the
 * real Pangle SDK's fill, timing or creatives; of the ad slot it reads only the code id and the
 * express size.
 */
final class StandInAdNative implements TTAdNative {

    private static final int NO_AD = 20001;

    private final Context context;

    StandInAdNative(Context context) {
        this.context = context;
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        Delivery.answerLoad(adSlot.codeId, () -> listener.onError(NO_AD, "no ad"), () -> {
            listener.onFullScreenVideoAdLoad(new FullScreenVideoAd(adSlot.codeId));
            listener.onFullScreenVideoCached();
        });
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        Delivery.answerLoad(adSlot.codeId, () -> listener.onError(NO_AD, "no ad"), () -> {
            listener.onRewardVideoAdLoad(new RewardVideoAd(adSlot.codeId));
            listener.onRewardVideoCached();
        });
    }

    @Override
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        Delivery.answerLoad(adSlot.codeId, () -> listener.onError(NO_AD, "no ad"), () -> {
            listener.onNativeExpressAdLoad(Collections.singletonList(new NativeExpressAd(context, adSlot)));
        });
    }

    @Override
    public void loadAppOpenAd(AdSlot adSlot, AppOpenAdListener listener, int timeout) {
        // The timeout is ignored here, while the real SDK uses it to bound the app-open load.
        Delivery.answerLoad(adSlot.codeId, () -> listener.onError(NO_AD, "no ad"), () -> {
            listener.onAppOpenAdLoaded(new AppOpenAd(adSlot.codeId));
        });
    }

    private static final class FullScreenVideoAd implements TTFullScreenVideoAd {
        private final String codeId;
        private FullScreenVideoAdInteractionListener listener;

        FullScreenVideoAd(String codeId) {
            this.codeId = codeId;
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            // A show with no interaction listener set reports nothing, and the activity argument
            // is never used.
            Delivery.post(() -> {
                if (listener == null) {
                    return;
                }
                listener.onAdShow();
                listener.onVideoComplete();
                listener.onAdClose();
            });
        }
    }

    private static final class RewardVideoAd implements TTRewardVideoAd {
        private final String codeId;
        private RewardAdInteractionListener listener;

        RewardVideoAd(String codeId) {
            this.codeId = codeId;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            Delivery.post(() -> {
                if (listener == null) {
                    return;
                }
                listener.onAdShow();
                listener.onVideoComplete();
                listener.onRewardVerify(true, 1, "coin", 0, null);
                listener.onAdClose();
            });
        }
    }

    private static final class NativeExpressAd implements TTNativeExpressAd {
        private final Context context;
        private final AdSlot adSlot;
        private ExpressAdInteractionListener listener;

        NativeExpressAd(Context context, AdSlot adSlot) {
            this.context = context;
            this.adSlot = adSlot;
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void render() {
            Delivery.post(() -> {
                if (listener == null) {
                    return;
                }
                // The rendered view is a blank View with no creative, unlike a real express ad,
                // which renders the ad's content.
                View view = new View(context);
                view.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAdClicked(v, 1);
                    }
                });
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        Delivery.post(() -> {
                            if (listener != null) {
                                listener.onAdShow(v, 1);
                            }
                        });
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
                listener.onRenderSuccess(view, adSlot.expressWidth, adSlot.expressHeight);
            });
        }

        @Override
        public void destroy() {
            listener = null;
        }
    }

    private static final class AppOpenAd implements TTAppOpenAd {
        private final String codeId;
        private AppOpenAdInteractionListener listener;

        AppOpenAd(String codeId) {
            this.codeId = codeId;
        }

        @Override
        public void setOpenAdInteractionListener(AppOpenAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showAppOpenAd(Activity activity) {
            Delivery.post(() -> {
                if (listener == null) {
                    return;
                }
                listener.onAdShow();
                listener.onAdCountdownToZero();
            });
        }
    }
}
