/*
 * Fills a caller-supplied CustomNoxNativeView from one StartApp NativeAdDetails and registers it
 * for StartApp's display and click tracking. The show listener is registered with Telnono under
 * the placement id before anything else, so that registration happens even when the ad is null.
 * The template's child view is moved into a fresh RelativeLayout inside the custom view. Each slot
 * that exists is then filled and, where clickable, collected into a list, while the price and
 * store slots are hidden. Finally the custom view and that list go to registerViewForInteraction
 * together with the caller's display listener.
 */
package com.talvirio.sdk.ads.adapters.startapp;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.ads.nativead.custom.ui.NoxAdIconView;
import com.talvirio.sdk.ads.nativead.custom.ui.NoxAdRatingView;
import com.talvirio.sdk.ads.nativead.custom.ui.NoxMediaView;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.ralrilor.android.utils.glide.GlideUtils;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.NativeAdDisplayListener;

import java.util.ArrayList;
import java.util.List;

public class StartAppCustomNativeViewFiller {
    /**
     * customNativeView and nativeAdContainer must be non-null, since both are read before any
     * check.
     */
    public static void fillStartAppNative(CustomNoxNativeView customNativeView, NativeAd nativeAdContainer, NativeAdDetails nativeAd, OnNativeShowListener nativeShowListener, NativeAdDisplayListener displayListener) {
        Context context = customNativeView.getContext();
        String sessionId = nativeAdContainer.getPlacementId();
        // Registered before the null check, so a null ad still leaves this listener registered
        // under the placement id.
        Telnono.getInstance().registerTemplateNativeStateListener(sessionId, nativeShowListener);
        if (nativeAd == null) {
            if (nativeShowListener != null) {
                nativeShowListener.onTemplateError(-1, "source error");
            }
            return;
        }
        //检查TemplateView的孩子节点
        if (customNativeView.getNativeChildView() == null) {
            // Returns without calling any listener, so the caller gets neither an impression nor
            // an error.
            return;
        }

        customNativeView.removeAllViews();
        //移除presenter的孩子节点
        ViewGroup parent = (ViewGroup) customNativeView.getNativeChildView().getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        //添加view与容器
        RelativeLayout layout = new RelativeLayout(context);
        layout.removeAllViews();
        layout.addView(customNativeView.getNativeChildView());
        //添加孩子节点
        customNativeView.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        customNativeView.resetAllViews();
        //取消注册
        nativeAd.unregisterView();
        //view收集
        List<View> nativeAdViews = new ArrayList<>();
        //view fill 逐级
        //1.media
        NoxMediaView adMediaView = customNativeView.getAdMediaView();
        if (adMediaView != null) {
            ImageView mediaImageView = new ImageView(context);
            // The media slot is filled whatever getImageUrl returns. Only the inner ImageView, not
            // the NoxMediaView, goes into the interaction list.
            GlideUtils.with(context).load(nativeAd.getImageUrl()).into(mediaImageView);
            adMediaView.removeAllViews();
            adMediaView.addView(mediaImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adMediaView.setVisibility(View.VISIBLE);
            nativeAdViews.add(mediaImageView);
        }

        //2.icon
        NoxAdIconView adIconView = customNativeView.getAdIconView();
        // The icon slot is filled only when a secondary image URL exists. Here the NoxAdIconView
        // container itself joins the interaction list.
        if (customNativeView.getAdIconView() != null && nativeAd.getSecondaryImageUrl() != null) {
            ImageView iconImageView = new ImageView(context);
            GlideUtils.with(context).load(nativeAd.getSecondaryImageUrl()).into(iconImageView);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adIconView.removeAllViews();
            adIconView.addView(iconImageView, params);
            adIconView.setVisibility(View.VISIBLE);
            nativeAdViews.add(adIconView);
        }
        //3.headline
        View headView = customNativeView.getHeadView();
        // The head, body and call-to-action slots must be TextViews, because the casts throw
        // ClassCastException otherwise.
        if (customNativeView.getHeadView() != null) {
            ((TextView) headView).setText(nativeAd.getTitle());
            headView.setVisibility(View.VISIBLE);
            nativeAdViews.add(headView);
        }
        //4.bodyview
        View adBodyView = customNativeView.getAdBodyView();
        if (adBodyView != null) {
            ((TextView) adBodyView).setText(nativeAd.getDescription());
            adBodyView.setVisibility(View.VISIBLE);
            nativeAdViews.add(adBodyView);
        }

        //5.cta
        View callToAction = customNativeView.getCallToAction();
        if (callToAction != null) {
            // TextUtils.isEmpty covers both null and "", so either case falls back to the fixed
            // "Install" label.
            if (!TextUtils.isEmpty(nativeAd.getCallToAction())) {
                ((TextView) callToAction).setText(nativeAd.getCallToAction());
            } else {
                ((TextView) callToAction).setText("Install");
            }
            callToAction.setVisibility(View.VISIBLE);
            nativeAdViews.add(callToAction);
        }
        //6.adPriceView
        if (customNativeView.getAdPriceView() != null) {
            customNativeView.getAdPriceView().setVisibility(View.GONE);
        }
        //7.storeview
        if (customNativeView.getAdStoreView() != null) {
            customNativeView.getAdStoreView().setVisibility(View.GONE);
        }
        //8.rate
        NoxAdRatingView adRatingView = customNativeView.getAdRatingView();
        if (adRatingView != null) {
            float rating = nativeAd.getRating();
            // A rating of 0 or below leaves the rating view as resetAllViews left it. For example,
            // 4.5 is set and shown.
            if (rating > 0) {
                adRatingView.setRating(rating);
                adRatingView.setVisibility(View.VISIBLE);
            }
        }
        //nativead
        customNativeView.setVisibility(View.VISIBLE);
        // This links StartApp's display callbacks, built in StartAppAdapter.showNativeAd, to the
        // container and the views collected above.
        nativeAd.registerViewForInteraction(customNativeView,nativeAdViews,displayListener);
    }
}
