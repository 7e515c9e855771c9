/*
 * Binds a loaded Google native ad into a caller-supplied custom layout. fillDFPNative registers
 * the show listener and uses fillRootView to wrap the layout's native child in a NativeAdView. It
 * then handles each asset container the layout exposes: it registers the container with the
 * NativeAdView and writes the ad's text, icon, rating or media into it. The outer view is made
 * visible and the ad is attached with setNativeAd only after the asset views are registered.
 */
package com.talvirio.sdk.ads.adapters.googledfp;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.ads.nativead.custom.ui.NoxAdRatingView;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.google.android.gms.ads.nativead.NativeAdView;

public class DFPCustomNativeViewFiller {

    /**
     * Preconditions: contentView and nativeAd must be non-null. The headline, body, call-to-action
     * and price views must be TextViews and the rating view a NoxAdRatingView, because each is
     * cast when the layout supplies it.
     */
    public static void fillDFPNative(final CustomNoxNativeView contentView,
                                     NativeAd nativeAd,
                                     com.google.android.gms.ads.nativead.NativeAd nativeDFPAd,
                                     OnNativeShowListener listener) {
        final Context mContext = contentView.getContext();
        final String placementId = nativeAd.getPlacementId();
        // Registration comes before the null check, so the listener stays registered for the
        // placement even when the fill fails.
        Telnono.getInstance().registerTemplateNativeStateListener(placementId, listener);

        if (nativeDFPAd == null) {
            if (listener != null) {
                listener.onTemplateError(-1, "source error");
            }

            return;
        }

        // One MATCH_PARENT params object is shared by the NativeAdView wrapper, the media view and
        // the icon image.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        NativeAdView dfpNativeView = new NativeAdView(mContext);

        // Without a native child there is nothing to wrap, so the method returns without any
        // callback and the new NativeAdView is dropped.
        if (contentView.getNativeChildView() == null) {
            return;
        }

        //fill all dfp ad
        fillRootView(contentView, layoutParams, dfpNativeView);

        //media view
        if (contentView.getAdMediaView() != null) {
            com.google.android.gms.ads.nativead.MediaView dfpMediaView = new com.google.android.gms.ads.nativead.MediaView(mContext);
            // Clearing the container first keeps a refill from stacking a second MediaView beside
            // the previous one.
            contentView.getAdMediaView().removeAllViews();
            contentView.getAdMediaView().addView(dfpMediaView, layoutParams);
            dfpNativeView.setMediaView(dfpMediaView);
        }

        //title
        if (contentView.getHeadView() != null) {
            dfpNativeView.setHeadlineView(contentView.getHeadView());
            // Text is written only when the asset is non-empty, so an ad without a headline leaves
            // the view's existing text untouched; the same pattern holds for body, call to action
            // and price.
            if (!TextUtils.isEmpty(nativeDFPAd.getHeadline()) && nativeDFPAd.getHeadline() != null && dfpNativeView.getHeadlineView() != null) {
                ((TextView) dfpNativeView.getHeadlineView()).setText(nativeDFPAd.getHeadline());
            }
        }

        //body
        if (contentView.getAdBodyView() != null) {
            dfpNativeView.setBodyView(contentView.getAdBodyView());
            if (!TextUtils.isEmpty(nativeDFPAd.getBody()) && nativeDFPAd.getBody() != null && dfpNativeView.getBodyView() != null) {
                ((TextView) dfpNativeView.getBodyView()).setText(nativeDFPAd.getBody());
            }
        }

        //call to action
        if (contentView.getCallToAction() != null) {
            dfpNativeView.setCallToActionView(contentView.getCallToAction());
            if (!TextUtils.isEmpty(nativeDFPAd.getCallToAction()) && nativeDFPAd.getCallToAction() != null && dfpNativeView.getCallToActionView() != null) {
                ((TextView) dfpNativeView.getCallToActionView()).setText(nativeDFPAd.getCallToAction());
            }
        }

        //icon image
        if (contentView.getAdIconView() != null) {
            // The container is registered as the icon view only when the ad supplies an icon
            // drawable; otherwise it is hidden and left unregistered.
            if (nativeDFPAd.getIcon() != null && nativeDFPAd.getIcon().getDrawable() != null) {
                dfpNativeView.setIconView(contentView.getAdIconView());
                ImageView iconImageView = new ImageView(mContext);
                iconImageView.setImageDrawable(nativeDFPAd.getIcon().getDrawable());
                // An earlier fill may have hidden the container; fillRootView has emptied it.
                contentView.getAdIconView().setVisibility(View.VISIBLE);
                contentView.getAdIconView().addView(iconImageView, layoutParams);
            } else {
                contentView.getAdIconView().setVisibility(View.GONE);
            }
        }

        //price
        if (contentView.getAdPriceView() != null) {
            dfpNativeView.setPriceView(contentView.getAdPriceView());
            if (!TextUtils.isEmpty(nativeDFPAd.getPrice()) && nativeDFPAd.getPrice() != null && dfpNativeView.getPriceView() != null) {
                ((TextView) dfpNativeView.getPriceView()).setText(nativeDFPAd.getPrice());
            }
        }

        //rate
        if (contentView.getAdRatingView() != null) {
            dfpNativeView.setStarRatingView(contentView.getAdRatingView());
            // A missing rating is shown as 0 stars instead of skipping the rating view.
            float starRating = 0;
            if (nativeDFPAd.getStarRating() != null) {
                starRating = nativeDFPAd.getStarRating().floatValue();
            }
            if (dfpNativeView.getStarRatingView() != null) {
                ((NoxAdRatingView) dfpNativeView.getStarRatingView()).setRating(starRating);
            }
        }

        //store
        if (contentView.getAdStoreView() != null) {
            dfpNativeView.setStoreView(contentView.getAdStoreView());
            if (!TextUtils.isEmpty(nativeDFPAd.getStore()) && dfpNativeView.getStoreView() != null) {
                ((TextView) dfpNativeView.getStoreView()).setText("");
            }
        }

        contentView.setVisibility(View.VISIBLE);

        // setNativeAd runs last so the Google SDK binds the ad against asset views that are
        // already registered.
        dfpNativeView.setNativeAd(nativeDFPAd);
    }

    /**
     * Moves the layout's native child into the NativeAdView and makes that wrapper the only child
     * of contentView. The child's current parent is emptied first, since a view that still has a
     * parent cannot be added elsewhere; on a refill that parent is the previous NativeAdView.
     * resetAllViews runs after the new hierarchy is in place.
     */
    private static void fillRootView(CustomNoxNativeView contentView,
                                     ViewGroup.LayoutParams layoutParams,
                                     NativeAdView dfpNativeView) {
        contentView.removeAllViews();
        ViewGroup viewGroup = (ViewGroup) contentView.getNativeChildView().getParent();
        if (viewGroup!=null) {
            viewGroup.removeAllViews();
        }
        dfpNativeView.removeAllViews();
        dfpNativeView.addView(contentView.getNativeChildView());
        contentView.addView(dfpNativeView, layoutParams);
        contentView.resetAllViews();
    }
}
