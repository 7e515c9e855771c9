// Stand-in for the Pangle SDK (not available here): the ad loader and its load callbacks.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * Declares only four of the real interface's loads and their callbacks (the real one also has feed
 * and native loads); StandInAdNative implements all four.
 */
public interface TTAdNative {
    void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener);

    void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener);

    void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

    void loadAppOpenAd(AdSlot adSlot, AppOpenAdListener listener, int timeout);

    interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    interface AppOpenAdListener {
        void onError(int code, String message);

        void onAppOpenAdLoaded(TTAppOpenAd ad);
    }
}
