/*
 * Fills a custom native layout from a com.facebook.ads native ad and registers it with that ad.
 * The method first registers the show listener for the placement, then re-attaches the layout's
 * child view. It fills the headline, body and call-to-action text with fallbacks and hides the
 * price, store and rating slots. It places new MediaViews in the media and icon containers and
 * adds a sponsored label. Last, it drops any earlier registration of the ad and registers the
 * whole custom view.
 */
package com.talvirio.sdk.ads.adapters.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a custom native layout from an Audience Network native ad and registers it for interaction.
 * Impressions and clicks then come through the ad's NativeAdListener, which FacebookAdapter routes
 * to the template listener registered here.
 */
public class FacebookCustomNativeViewFiller {

    public static void fillFacebookNative(CustomNoxNativeView customNativeView,
                                          com.talvirio.sdk.ads.entity.NativeAd nativeAd,
                                          NativeAd facebookNativeAd,
                                          OnNativeShowListener nativeShowListener) {
        Context context = customNativeView.getContext();
        // The listener is registered before any check, so a listener is in place for the placement
        // even when the source ad is missing; the null case then reports onTemplateError(-1,
        // "source error") directly.
        Telnono.getInstance().registerTemplateNativeStateListener(nativeAd.getPlacementId(), nativeShowListener);
        if (facebookNativeAd == null) {
            if (nativeShowListener != null) {
                nativeShowListener.onTemplateError(-1, "source error");
            }
            return;
        }
        // Without a child layout there is nothing to fill, and the method returns without calling
        // the listener.
        if (customNativeView.getNativeChildView() == null) {
            return;
        }

        // The child layout is detached from its old parent before it is re-added.
        customNativeView.removeAllViews();
        // An Android view can have only one parent, and addView throws IllegalStateException for a
        // view that is still attached elsewhere.
        ViewGroup parent = (ViewGroup) customNativeView.getNativeChildView().getParent();
        if (parent != null) {
            parent.removeView(customNativeView.getNativeChildView());
        }
        customNativeView.addView(customNativeView.getNativeChildView());
        customNativeView.resetAllViews();

        // Only the headline, body and call-to-action views that exist are collected as click
        // targets; the media and icon views are passed to registerViewForInteraction on their own.
        List<View> clickableViews = new ArrayList<>();
        View headView = customNativeView.getHeadView();
        if (headView != null) {
            // An empty headline falls back to the advertiser name. The cast below requires the
            // head view to be a TextView, or it throws ClassCastException.
            String head = facebookNativeAd.getAdHeadline();
            ((TextView) headView).setText(TextUtils.isEmpty(head) ? facebookNativeAd.getAdvertiserName() : head);
            headView.setVisibility(View.VISIBLE);
            clickableViews.add(headView);
        }
        View bodyView = customNativeView.getAdBodyView();
        if (bodyView != null) {
            ((TextView) bodyView).setText(facebookNativeAd.getAdBodyText());
            bodyView.setVisibility(View.VISIBLE);
            clickableViews.add(bodyView);
        }
        View callToAction = customNativeView.getCallToAction();
        if (callToAction != null) {
            // An empty call-to-action text is shown as "Install".
            String cta = facebookNativeAd.getAdCallToAction();
            ((TextView) callToAction).setText(TextUtils.isEmpty(cta) ? "Install" : cta);
            callToAction.setVisibility(View.VISIBLE);
            clickableViews.add(callToAction);
        }
        // This ad gives no data for the price, store or rating slots, so they are hidden with
        // GONE, which also frees their layout space.
        if (customNativeView.getAdPriceView() != null) {
            customNativeView.getAdPriceView().setVisibility(View.GONE);
        }
        if (customNativeView.getAdStoreView() != null) {
            customNativeView.getAdStoreView().setVisibility(View.GONE);
        }
        if (customNativeView.getAdRatingView() != null) {
            customNativeView.getAdRatingView().setVisibility(View.GONE);
        }

        // One LayoutParams object is shared by both containers; each MediaView fills its
        // container.
        ViewGroup.LayoutParams matchParent = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The MediaView is created even when the layout has no media slot, because it is passed to
        // registerViewForInteraction either way.
        MediaView mediaView = new MediaView(context);
        if (customNativeView.getAdMediaView() != null) {
            // Clearing the container first keeps repeated fills from stacking MediaViews from
            // earlier calls.
            customNativeView.getAdMediaView().removeAllViews();
            customNativeView.getAdMediaView().addView(mediaView, matchParent);
            customNativeView.getAdMediaView().setVisibility(View.VISIBLE);
        }
        MediaView iconView = new MediaView(context);
        if (customNativeView.getAdIconView() != null) {
            customNativeView.getAdIconView().removeAllViews();
            customNativeView.getAdIconView().addView(iconView, matchParent);
            customNativeView.getAdIconView().setVisibility(View.VISIBLE);
        }

        // The label uses the ad's translated sponsored text, or "Sponsored" when that text is
        // empty, and is handed to addChoicesView.
        TextView choicesView = new TextView(context);
        String sponsored = facebookNativeAd.getSponsoredTranslation();
        choicesView.setText(TextUtils.isEmpty(sponsored) ? "Sponsored" : sponsored);
        customNativeView.addChoicesView(choicesView);

        customNativeView.setVisibility(View.VISIBLE);
        // Any earlier registration of this ad is dropped before the filled layout is registered.
        facebookNativeAd.unregisterView();
        // The whole custom view becomes the ad view, with the two MediaViews as media and icon and
        // the collected text views as click targets.
        facebookNativeAd.registerViewForInteraction(customNativeView, mediaView, iconView, clickableViews);
    }
}
