package com.talvirio.sdk.ads.nativead.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talvirio.sdk.ads.nativead.custom.ui.NoxAdIconView;
import com.talvirio.sdk.ads.nativead.custom.ui.NoxAdRatingView;
import com.talvirio.sdk.ads.nativead.custom.ui.NoxMediaView;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;

/**
 * Native view drawn in the host's own layout. The host hands its layout with setNativeChildView
 * and names the asset views in it by id (setHeadViewId …); the network's filler moves the layout
 * into its own ad view and fills the assets it finds through the getters.
 */
public class CustomNoxNativeView extends NoxNativeView {

    private View nativeChildView;
    /**
     * View.NO_ID marks an asset the host did not name, and that asset's getter then returns null.
     */
    private int headViewId = View.NO_ID;
    private int adBodyViewId = View.NO_ID;
    private int callToActionId = View.NO_ID;
    private int adIconViewId = View.NO_ID;
    private int adMediaViewId = View.NO_ID;
    private int adRatingViewId = View.NO_ID;
    private int adPriceViewId = View.NO_ID;
    private int adStoreViewId = View.NO_ID;
    private int adChoicesContainerId = View.NO_ID;

    public CustomNoxNativeView(Context context) {
        super(context);
    }

    public CustomNoxNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNoxNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The ids are looked up in this layout on every get, so it may be set before or after them.
     */
    public void setNativeChildView(View nativeChildView) {
        this.nativeChildView = nativeChildView;
    }

    public View getNativeChildView() {
        return nativeChildView;
    }

    public void setHeadViewId(int id) {
        headViewId = id;
    }

    public void setAdBodyViewId(int id) {
        adBodyViewId = id;
    }

    public void setCallToActionId(int id) {
        callToActionId = id;
    }

    public void setAdIconViewId(int id) {
        adIconViewId = id;
    }

    public void setAdMediaViewId(int id) {
        adMediaViewId = id;
    }

    public void setAdRatingViewId(int id) {
        adRatingViewId = id;
    }

    public void setAdPriceViewId(int id) {
        adPriceViewId = id;
    }

    public void setAdStoreViewId(int id) {
        adStoreViewId = id;
    }

    public void setAdChoicesContainerId(int id) {
        adChoicesContainerId = id;
    }

    public View getHeadView() {
        return findAssetView(headViewId);
    }

    public View getAdBodyView() {
        return findAssetView(adBodyViewId);
    }

    public View getCallToAction() {
        return findAssetView(callToActionId);
    }

    public View getAdPriceView() {
        return findAssetView(adPriceViewId);
    }

    public View getAdStoreView() {
        return findAssetView(adStoreViewId);
    }

    /**
     * These casts throw ClassCastException when the id names a view of another type, so the host
     * must use the matching Nox view class.
     */
    public NoxAdIconView getAdIconView() {
        return (NoxAdIconView) findAssetView(adIconViewId);
    }

    public NoxMediaView getAdMediaView() {
        return (NoxMediaView) findAssetView(adMediaViewId);
    }

    public NoxAdRatingView getAdRatingView() {
        return (NoxAdRatingView) findAssetView(adRatingViewId);
    }

    /**
     * Clears what an earlier ad left in the media and icon containers and the rating. Text views
     * keep their state: the fillers overwrite the text they have.
     */
    public void resetAllViews() {
        // Each getter looks the view up again; null means the host has no such asset.
        if (getAdMediaView() != null) {
            getAdMediaView().removeAllViews();
        }
        if (getAdIconView() != null) {
            getAdIconView().removeAllViews();
        }
        if (getAdRatingView() != null) {
            getAdRatingView().setRating(0);
        }
    }

    /**
     * Puts the network's ad-choices view into the host's container, or at the top-right corner of
     * this view when the host named none.
     */
    public void addChoicesView(View choicesView) {
        // The container id must name a ViewGroup, or the cast throws.
        ViewGroup container = (ViewGroup) findAssetView(adChoicesContainerId);
        if (container != null) {
            container.removeAllViews();
            container.addView(choicesView);
        } else {
            // Gravity.END is the right edge in left-to-right layouts and the left edge in
            // right-to-left ones.
            addView(choicesView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
    }

    private View findAssetView(int id) {
        // Null also comes back from findViewById when the id is not in the host's layout.
        if (nativeChildView == null || id == View.NO_ID) {
            return null;
        }
        return nativeChildView.findViewById(id);
    }
}
