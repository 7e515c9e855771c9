// Stand-in for the AppLovin SDK (not available here): a rewarded ad for a zone. preload answers on
// the main looper (failedToReceiveAd(204) for a zone id containing "fail"); show reports
// adDisplayed, videoPlaybackBegan, videoPlaybackEnded, userRewardVerified (amount 1) and adHidden.
package com.applovin.adview;

import android.content.Context;

import com.applovin.impl.StandInAppLovinAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

import standin.Delivery;

/**
 * Ignores the SDK and the context: show renders nothing and, one main-looper turn later, fires
 * every callback back to back, where the SDK plays a full-screen video and reports as the user
 * watches; the shown ad is dropped, so another preload is needed.
 */
public class AppLovinIncentivizedInterstitial {

    private final String zoneId;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId);
    }

    public void preload(AppLovinAdLoadListener listener) {
        Delivery.answerLoad(zoneId, () -> {
            if (listener != null) {
                listener.failedToReceiveAd(204);
            }
        }, () -> {
            ad = new StandInAppLovinAd();
            if (listener != null) {
                listener.adReceived(ad);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        Delivery.post(() -> {
            if (displayListener != null) {
                displayListener.adDisplayed(shown);
            }
            if (playbackListener != null) {
                playbackListener.videoPlaybackBegan(shown);
                playbackListener.videoPlaybackEnded(shown, 100, true);
            }
            if (rewardListener != null) {
                rewardListener.userRewardVerified(shown, Collections.singletonMap("amount", "1"));
            }
            if (displayListener != null) {
                displayListener.adHidden(shown);
            }
        });
    }
}
