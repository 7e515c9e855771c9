/*
 * Binds a loaded Google NativeAd into the SDK's custom native layout. The layout's child view is
 * wrapped in a new NativeAdView. Each slot the layout provides (media, headline, body, call to
 * action, icon, price, rating, store) is registered with that wrapper and filled from the ad's
 * assets. setNativeAd comes last, after every asset view is registered.
 */
package com.talvirio.sdk.ads.adapters.admob;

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
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdMobCustomNativeViewFiller {

    public static void fillAdmobNative(CustomNoxNativeView customNoxNativeView, NativeAd nativeAd, com.google.android.gms.ads.nativead.NativeAd nativeAdmob, OnNativeShowListener onNativeShowListener){
        Context context = customNoxNativeView.getContext();

        String placementId = nativeAd.getPlacementId();
        // The show listener is registered for the placement before any check, so it is in place
        // even when the fill fails.
        Telnono.getInstance().registerTemplateNativeStateListener(placementId, onNativeShowListener);

        // Without a Google ad nothing is changed and the error is reported.
        if (nativeAdmob == null) {
            if (onNativeShowListener != null) onNativeShowListener.onTemplateError(-1, "source error");
            return;
        }


        NativeAdView adView = new NativeAdView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // Without a child layout the method returns with no callback and no view change.
        if (customNoxNativeView.getNativeChildView() == null) {
            return;
        }
        // The hierarchy is rebuilt before slots are bound, so every slot view sits inside the
        // NativeAdView when it is registered.
        fillRootView(customNoxNativeView, adView, layoutParams);

        if (customNoxNativeView.getAdMediaView() != null){
            // A new MediaView replaces whatever the media slot held, and Google renders the ad's
            // media into it.
            MediaView mediaView = new MediaView(context);
            customNoxNativeView.getAdMediaView().removeAllViews();
            customNoxNativeView.getAdMediaView().addView(mediaView, layoutParams);
            adView.setMediaView(mediaView);
        }

        if (customNoxNativeView.getHeadView() != null){
            adView.setHeadlineView(customNoxNativeView.getHeadView());
            // The slot view must be a TextView for this cast; a null or empty headline leaves its
            // current text.
            if (!TextUtils.isEmpty(nativeAdmob.getHeadline()) && nativeAdmob.getHeadline() != null) {
                ((TextView) adView.getHeadlineView()).setText(nativeAdmob.getHeadline());
            }
        }

        if (customNoxNativeView.getAdBodyView() != null){
            adView.setBodyView(customNoxNativeView.getAdBodyView());
            if (!TextUtils.isEmpty(nativeAdmob.getBody()) && nativeAdmob.getBody() != null) {
                ((TextView) adView.getBodyView()).setText(nativeAdmob.getBody());
            }
        }

        if (customNoxNativeView.getCallToAction() != null){
            adView.setCallToActionView(customNoxNativeView.getCallToAction());
            if (!TextUtils.isEmpty(nativeAdmob.getCallToAction()) && nativeAdmob.getCallToAction() != null) {
                ((TextView) adView.getCallToActionView()).setText(nativeAdmob.getCallToAction());
            }
        }

        if (customNoxNativeView.getAdIconView() != null){
            // With no icon drawable the icon container is hidden and not registered. With one it is
            // shown again, as an earlier fill may have hidden it; fillRootView has emptied it.
            if (nativeAdmob.getIcon() != null && nativeAdmob.getIcon().getDrawable() != null) {
                adView.setIconView(customNoxNativeView.getAdIconView());
                ImageView imageIcon = new ImageView(context);
                imageIcon.setImageDrawable(nativeAdmob.getIcon().getDrawable());
                customNoxNativeView.getAdIconView().setVisibility(View.VISIBLE);
                customNoxNativeView.getAdIconView().addView(imageIcon, layoutParams);
            } else {
                customNoxNativeView.getAdIconView().setVisibility(View.GONE);
            }
        }

        if (customNoxNativeView.getAdPriceView() != null){
            adView.setPriceView(customNoxNativeView.getAdPriceView());
            if (!TextUtils.isEmpty(nativeAdmob.getPrice()) && nativeAdmob.getPrice() != null) {
                ((TextView) adView.getPriceView()).setText(nativeAdmob.getPrice());
            }
        }

        if (customNoxNativeView.getAdRatingView() != null){
            // The rating slot must be a NoxAdRatingView; a missing star rating is shown as 0.
            adView.setStarRatingView(customNoxNativeView.getAdRatingView());
            float rating = 0f;
            if (nativeAdmob.getStarRating() != null) {
                rating = nativeAdmob.getStarRating().floatValue();
            }

            ((NoxAdRatingView) adView.getStarRatingView()).setRating(rating);
        }

        if (customNoxNativeView.getAdStoreView() != null){
            adView.setStoreView(customNoxNativeView.getAdStoreView());
            // TextUtils.isEmpty already treats null as empty, so this single check covers both
            // cases.
            if (!TextUtils.isEmpty(nativeAdmob.getStore())) {
                ((TextView) adView.getStoreView()).setText(nativeAdmob.getStore());
            }
        }

        // Assign native ad object to the native view.
        customNoxNativeView.setVisibility(View.VISIBLE);
        // Registering the ad after all asset views lets the NativeAdView track clicks and
        // impressions on each of them.
        adView.setNativeAd(nativeAdmob);
    }

    /**
     * Empties the wrapper and the child's current parent, puts the child inside the NativeAdView,
     * and puts that inside the wrapper. Clearing the old parent also removes any siblings of the
     * child.
     */
    private static void fillRootView(CustomNoxNativeView customNoxNativeView, NativeAdView nativeAdView, ViewGroup.LayoutParams layoutParams) {
        customNoxNativeView.removeAllViews();
        ViewGroup viewGroup = (ViewGroup) customNoxNativeView.getNativeChildView().getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        nativeAdView.removeAllViews();
        nativeAdView.addView(customNoxNativeView.getNativeChildView());
        customNoxNativeView.addView(nativeAdView, layoutParams);
        customNoxNativeView.resetAllViews();
    }

}
