// Stand-in for the PubMatic OpenWrap SDK (not available here): a banner view and its listener.
package com.pubmatic.sdk.openwrap.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.pubmatic.sdk.common.POBError;

public class POBBannerView extends FrameLayout {

    private POBBannerViewListener listener;

    public POBBannerView(Context context) {
        super(context);
    }

    /**
     * This stub stores the listener but never calls it, unlike OpenWrap, whose banner reports its
     * events to it.
     */
    public void setListener(POBBannerViewListener listener) {
        this.listener = listener;
    }

    public abstract static class POBBannerViewListener {

        public void onAdReceived(POBBannerView view) {
        }

        public void onAdFailed(POBBannerView view, POBError error) {
        }

        public void onAdClicked(POBBannerView view) {
        }

        public void onAdOpened(POBBannerView view) {
        }

        public void onAdClosed(POBBannerView view) {
        }
    }
}
