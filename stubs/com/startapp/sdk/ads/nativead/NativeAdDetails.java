// Stand-in for the StartApp SDK (not available here): one loaded native ad for an ad tag. It has
// no images (the URLs are null). registerViewForInteraction reports adDisplayed on the main looper
// and adClicked when one of the given views is clicked; unregisterView stops that.
package com.startapp.sdk.ads.nativead;

import android.view.View;


import java.util.ArrayList;
import java.util.List;

import standin.Delivery;

public class NativeAdDetails implements NativeAdInterface {

    private final String adTag;
    private final List<View> clickableViews = new ArrayList<>();
    private NativeAdDisplayListener listener;

    NativeAdDetails(String adTag) {
        this.adTag = adTag;
    }

    /**
     * Title, texts and rating are fixed here; StartApp's native ad returns those of the served ad.
     */
    public String getTitle() {
        return "Stand-in ad " + adTag;
    }

    public String getDescription() {
        return "Stand-in native ad";
    }

    public String getCallToAction() {
        return "Install";
    }

    public String getImageUrl() {
        return null;
    }

    public String getSecondaryImageUrl() {
        return null;
    }

    public float getRating() {
        return 4.5f;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews, NativeAdDisplayListener listener) {
        unregisterView();
        this.listener = listener;
        this.clickableViews.addAll(clickableViews);
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                if (this.listener != null) {
                    this.listener.adClicked(this);
                }
            });
        }
        Delivery.post(() -> {
            if (this.listener == listener) {
                listener.adDisplayed(this);
            }
        });
    }

    public void unregisterView() {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(null);
        }
        clickableViews.clear();
        listener = null;
    }
}
