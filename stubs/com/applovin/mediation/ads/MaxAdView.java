// Stand-in for AppLovin MAX (not available here): a banner or MREC view. loadAd answers on the main
// looper with onAdLoaded (onAdLoadFailed for an ad unit id containing "fail"); a loaded view that
// is attached to a window reports onAdDisplayed and its revenue once, and onAdClicked when clicked.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.impl.StandInMaxAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.adapter.MaxAdapterError;

import java.util.HashMap;
import java.util.Map;

import standin.Delivery;

/**
 * The activity serves only as the view's context, and revenue is reported once per load because
 * nothing here refreshes, whereas MAX reports it for each impression, refreshes included.
 */
public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    private MaxAd ad;
    private boolean displayed;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Activity activity) {
        this(adUnitId, MaxAdFormat.BANNER, activity);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.format = format;
        setOnClickListener(v -> {
            if (ad != null && !destroyed && listener != null) {
                listener.onAdClicked(ad);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * Stored but never read here, while MAX hands local extra parameters on to the mediated
     * networks.
     */
    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void loadAd() {
        Delivery.post(() -> {
            if (destroyed) {
                return;
            }
            if (Delivery.isNoFill(adUnitId)) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, MaxAdapterError.NO_FILL);
                }
                return;
            }
            ad = new StandInMaxAd(adUnitId, format, placement);
            displayed = false;
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
            reportDisplayedIfShown();
        });
    }

    /** The stand-in serves one ad per load and never refreshes on its own. */
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        revenueListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Delivery.post(this::reportDisplayedIfShown);
    }

    private void reportDisplayedIfShown() {
        if (destroyed || ad == null || displayed || !isAttachedToWindow()) {
            return;
        }
        displayed = true;
        if (listener != null) {
            listener.onAdDisplayed(ad);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }
}
