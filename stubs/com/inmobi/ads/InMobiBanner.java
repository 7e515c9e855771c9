// Stand-in for the InMobi SDK 10 (not available here): a banner view. load answers on the main
// looper with both load-succeeded callbacks (onAdLoadFailed for a negative placement id); a loaded
// banner reports onAdDisplayed once it is attached to a window. setListener(null) stops the
// callbacks.
package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

import standin.Delivery;

public class InMobiBanner extends FrameLayout {

    public enum AnimationType {
        ANIMATION_OFF, ROTATE_HORIZONTAL_AXIS, ANIMATION_ALPHA
    }

    private final long placementId;
    private BannerAdEventListener listener;
    private boolean loaded;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setAnimationType(AnimationType animationType) {
    }

    /**
     * Ignored here, as is setAnimationType; the SDK uses both when it renders the banner.
     */
    public void setBannerSize(int widthDp, int heightDp) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        Delivery.post(() -> {
            if (listener == null) return;
            if (placementId < 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("NO_FILL"));
                return;
            }
            loaded = true;
            listener.onAdLoadSucceeded(this);
            listener.onAdLoadSucceeded(this, new AdMetaInfo());
        });
    }

    public void pause() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Delivery.post(() -> {
            if (loaded && listener != null && isAttachedToWindow()) listener.onAdDisplayed(this);
        });
    }
}
