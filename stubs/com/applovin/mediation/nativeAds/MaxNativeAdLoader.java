// Stand-in for AppLovin MAX (not available here): loads native ads into the view it is given.
// loadAd answers on the main looper: it fills the view's texts and icon and reports
// onNativeAdLoaded (onNativeAdLoadFailed for an ad unit id containing "fail"). A click on a filled
// view reports onNativeAdClicked; the revenue is reported once the view is shown.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.applovin.impl.StandInMaxAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.adapter.MaxAdapterError;

import java.util.HashSet;
import java.util.Set;

import standin.Delivery;

/**
 * Answers each load locally instead of requesting an ad from the network, so the view gets fixed
 * texts and a gray icon rather than a served ad's assets; the context is unused, and clicks are
 * reported only from the title, body and call-to-action views it filled.
 */
public class MaxNativeAdLoader {

    private final String adUnitId;
    private final Set<MaxAd> liveAds = new HashSet<>();
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd(MaxNativeAdView view) {
        Delivery.answerLoad(adUnitId, () -> {
            if (listener != null) {
                listener.onNativeAdLoadFailed(adUnitId, MaxAdapterError.NO_FILL);
            }
        }, () -> {
            final MaxAd ad = new StandInMaxAd(adUnitId, MaxAdFormat.NATIVE, null);
            liveAds.add(ad);
            fill(view, ad);
            if (listener != null) {
                listener.onNativeAdLoaded(view, ad);
            }
        });
    }

    public void destroy(MaxAd ad) {
        liveAds.remove(ad);
    }

    void reportRevenue(MaxAd ad) {
        if (liveAds.contains(ad) && revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    private void fill(MaxNativeAdView view, MaxAd ad) {
        View.OnClickListener click = v -> {
            if (liveAds.contains(ad) && listener != null) {
                listener.onNativeAdClicked(ad);
            }
        };
        if (view.titleTextView != null) {
            view.titleTextView.setText("Stub title");
            view.titleTextView.setOnClickListener(click);
        }
        if (view.advertiserTextView != null) {
            view.advertiserTextView.setText("Stub advertiser");
        }
        if (view.bodyTextView != null) {
            view.bodyTextView.setText("Stub body");
            view.bodyTextView.setOnClickListener(click);
        }
        if (view.callToActionButton != null) {
            view.callToActionButton.setText("Install");
            view.callToActionButton.setOnClickListener(click);
        }
        if (view.iconImageView != null) {
            view.iconImageView.setImageDrawable(new ColorDrawable(Color.GRAY));
        }
        view.loader = this;
        view.ad = ad;
    }
}
