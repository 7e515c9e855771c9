// Stand-in for the PubMatic OpenWrap SDK (not available here): an interstitial and its listener.
package com.pubmatic.sdk.openwrap.interstitial;

import com.pubmatic.sdk.common.POBError;

public class POBInterstitial {

    private POBInterstitialListener listener;

    /**
     * This stub stores the listener but never calls it, unlike OpenWrap, whose interstitial
     * reports load and show events.
     */
    public void setListener(POBInterstitialListener listener) {
        this.listener = listener;
    }

    public abstract static class POBInterstitialListener {

        public void onAdReceived(POBInterstitial ad) {
        }

        public void onAdFailedToLoad(POBInterstitial ad, POBError error) {
        }

        public void onAdFailedToShow(POBInterstitial ad, POBError error) {
        }

        public void onAdOpened(POBInterstitial ad) {
        }

        public void onAdClosed(POBInterstitial ad) {
        }

        public void onAdClicked(POBInterstitial ad) {
        }
    }
}
