// Stand-in for AppLovin MAX (not available here): the native ad view. It inflates the binder's
// layout and finds the binder's views in it; MaxNativeAdLoader fills them. Once a loaded view is
// attached to a window, its loader reports the ad's revenue.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

import standin.Delivery;

public class MaxNativeAdView extends FrameLayout {

    final TextView titleTextView;
    final TextView bodyTextView;
    final TextView advertiserTextView;
    final ImageView iconImageView;
    final ViewGroup mediaContentViewGroup;
    final ViewGroup optionsContentViewGroup;
    final Button callToActionButton;
    /** Set by the loader that filled this view. */
    MaxNativeAdLoader loader;
    MaxAd ad;
    private boolean impressionReported;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
        titleTextView = findViewById(binder.titleTextViewId);
        bodyTextView = findViewById(binder.bodyTextViewId);
        advertiserTextView = findViewById(binder.advertiserTextViewId);
        iconImageView = findViewById(binder.iconImageViewId);
        mediaContentViewGroup = findViewById(binder.mediaContentViewGroupId);
        optionsContentViewGroup = findViewById(binder.optionsContentViewGroupId);
        callToActionButton = findViewById(binder.callToActionButtonId);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getBodyTextView() {
        return bodyTextView;
    }

    public ImageView getIconImageView() {
        return iconImageView;
    }

    public Button getCallToActionButton() {
        return callToActionButton;
    }

    public ViewGroup getMediaContentViewGroup() {
        return mediaContentViewGroup;
    }

    public ViewGroup getOptionsContentViewGroup() {
        return optionsContentViewGroup;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Delivery.post(() -> {
            if (loader == null || ad == null || impressionReported || !isAttachedToWindow()) {
                return;
            }
            impressionReported = true;
            loader.reportRevenue(ad);
        });
    }
}
