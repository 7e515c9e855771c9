// Stand-in for the PubMatic OpenWrap SDK (not available here): a rewarded ad and its listener.
package com.pubmatic.sdk.rewardedad;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBReward;

public class POBRewardedAd {

    private POBRewardedAdListener listener;

    /**
     * This stub stores the listener but never calls it, so no reward arrives, unlike OpenWrap's
     * rewarded ad.
     */
    public void setListener(POBRewardedAdListener listener) {
        this.listener = listener;
    }

    public abstract static class POBRewardedAdListener {

        public void onAdReceived(POBRewardedAd ad) {
        }

        public void onAdFailedToLoad(POBRewardedAd ad, POBError error) {
        }

        public void onAdFailedToShow(POBRewardedAd ad, POBError error) {
        }

        public void onAdOpened(POBRewardedAd ad) {
        }

        public void onAdClosed(POBRewardedAd ad) {
        }

        public void onAdClicked(POBRewardedAd ad) {
        }

        public void onReceiveReward(POBRewardedAd ad, POBReward reward) {
        }
    }
}
