/*
 * Moves the parts of an AppLovin MaxNativeAdView into a custom native template view. The public
 * entry registers the show listener with Telnono for the ad's placement, reports a template error
 * when the Max view is null, and stops if the template has no child view. Otherwise it nests the
 * template's child view inside the Max view and places the Max view in the template. It then moves
 * the Max media, icon and options views into the template's slots, copies title, body and
 * call-to-action text with clicks forwarded to the Max views, and hides price, store and rating.
 */
package com.talvirio.sdk.ads.adapters.applovinmediation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

public class ApplovinMediationCustomNativeViewFiller {

    public static void fillIntoNoxCustomNativeView(CustomNoxNativeView customNativeView,
                                                   final NativeAd ad, final MaxNativeAdView unifiedAdView,
                                                   OnNativeShowListener nativeFeedViewRenderListener) {
        Context context = customNativeView.getContext();
        String placementId = ad.getPlacementId();
        // The listener is registered before any check, so it stays registered even when the error
        // path below reports onTemplateError.
        Telnono.getInstance().registerTemplateNativeStateListener(placementId, nativeFeedViewRenderListener);

        // A null Max view gives code -1 with "source error"; with a null listener the failure is
        // silent.
        if (null == unifiedAdView) {
            if (nativeFeedViewRenderListener != null) {
                nativeFeedViewRenderListener.onTemplateError(-1, "source error");
            }
            return;
        }

        //设置媒体view的宽高为ViewGroup.LayoutParams.MATCH_PARENT，以适应外层容器的宽高变化
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams groupParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Without the template's child view there is nothing to nest in the Max view, so the call
        // returns with no callback at all.
        if (customNativeView.getNativeChildView() == null) {
            return;
        }
        realFillCustomNativeView(unifiedAdView, customNativeView, layoutParams, groupParams);
    }

    /**
     * fillGroupView runs first so the Max view hosts the template before anything is moved into
     * the template's slots; each slot is filled only when both the template slot and the Max
     * source exist.
     */
    private static void realFillCustomNativeView(MaxNativeAdView unifiedAdView, CustomNoxNativeView customNativeView,
                                                 ViewGroup.LayoutParams layoutParams, ViewGroup.LayoutParams groupParams) {
        //外层容器需要将渲染完成的组件添加到外层容器中
        fillGroupView(customNativeView, unifiedAdView, layoutParams);
        //图片对象
        ViewGroup mediaContent = unifiedAdView.getMediaContentViewGroup();
        if (customNativeView.getAdMediaView() != null && mediaContent != null) {
            try {
                // Clears media from an earlier fill, then empties the media view's current parent,
                // because addView throws IllegalStateException for a child that already has a
                // parent; this also drops any siblings in that parent.
                customNativeView.getAdMediaView().removeAllViews();
                ViewGroup adViewParent = (ViewGroup) mediaContent.getParent();
                if (adViewParent != null) {

                    adViewParent.removeAllViews();
                }
                customNativeView.getAdMediaView().addView(mediaContent, layoutParams);
                customNativeView.getAdMediaView().setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //Icon图片要特殊处理一下
        ImageView iconImageView = unifiedAdView.getIconImageView();
        // When Max supplies no icon view, an empty ImageView with a generated id goes into the
        // slot instead, so the icon slot is shown but blank.
        if (iconImageView == null) {
            iconImageView = new ImageView(customNativeView.getContext());
            iconImageView.setId(View.generateViewId());
        }
        if (customNativeView.getAdIconView() != null && iconImageView != null) {
            customNativeView.getAdIconView().removeAllViews();
            ViewGroup iconParent = (ViewGroup) iconImageView.getParent();
            if (iconParent != null) {

                iconParent.removeAllViews();
            }
            iconImageView.setVisibility(View.VISIBLE);
            customNativeView.getAdIconView().addView(iconImageView, layoutParams);
            customNativeView.getAdIconView().setVisibility(View.VISIBLE);
        }

        //设置标题
        TextView headView = unifiedAdView.getTitleTextView();
        // Text is copied as a plain string, and a click on the template title calls performClick
        // on the Max title view, so click handling attached to the Max views still fires.
        if (customNativeView.getHeadView() != null && headView != null && headView.getText() != null) {
            ((TextView) customNativeView.getHeadView()).setText(headView.getText().toString());
            customNativeView.getHeadView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    headView.performClick();
                }
            });
            customNativeView.getHeadView().setVisibility(View.VISIBLE);
        }

        //设置内容
        TextView bodyView = unifiedAdView.getBodyTextView();
        if (customNativeView.getAdBodyView() != null && bodyView != null && bodyView.getText() != null) {
            ((TextView) customNativeView.getAdBodyView()).setText(bodyView.getText().toString());
            customNativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bodyView.performClick();
                }
            });
            customNativeView.getAdBodyView().setVisibility(View.VISIBLE);
        }

        // Exceptions here, such as a template call-to-action that is not a TextView, are logged so
        // the AdChoices step still runs.
        try {

            //设置action button
            Button actionButton = unifiedAdView.getCallToActionButton();
            if (customNativeView.getCallToAction() != null && actionButton != null && actionButton.getText() != null) {
                ((TextView) customNativeView.getCallToAction()).setText(actionButton.getText().toString());
                customNativeView.getCallToAction().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionButton.performClick();
                    }
                });
                customNativeView.getCallToAction().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //AdChoice广告标记
            ViewGroup adChoiceViewGroup = unifiedAdView.getOptionsContentViewGroup();
            // The options view is detached from its Max parent, emptying that parent, before the
            // template takes it as its choices view.
            if (null != adChoiceViewGroup) {
                ViewGroup adChoiceParent = (ViewGroup) adChoiceViewGroup.getParent();
                if (adChoiceParent != null) {
                    adChoiceParent.removeAllViews();
                }
                customNativeView.addChoicesView(adChoiceViewGroup);
            } else {
                FrameLayout adChoicesFrameLayout = new FrameLayout(customNativeView.getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //隐藏通用native模版中的其他affliate信息广告的展示
        if (customNativeView.getAdPriceView() != null) {
            customNativeView.getAdPriceView().setVisibility(View.GONE);
        }
        if (customNativeView.getAdStoreView() != null) {
            customNativeView.getAdStoreView().setVisibility(View.GONE);
        }
        if (customNativeView.getAdRatingView() != null) {
            customNativeView.getAdRatingView().setVisibility(View.GONE);
        }
        customNativeView.setVisibility(View.VISIBLE);
    }

    /**
     * Re-parents in two steps: the template's child view is detached from its parent and added
     * inside the Max view, then the Max view is added to the template with MATCH_PARENT, giving
     * template, then Max view, then child view; without the detach, addView would throw
     * IllegalStateException.
     */
    private static void fillGroupView(CustomNoxNativeView customFeedNativeView, MaxNativeAdView unifiedAdView, ViewGroup.LayoutParams layoutParams) {
        try {

            customFeedNativeView.resetAllViews();
            ViewGroup nativeView = (ViewGroup) customFeedNativeView.getNativeChildView().getParent();
            if (nativeView != null) {

                nativeView.removeAllViews();
            }
            unifiedAdView.addView(customFeedNativeView.getNativeChildView());
            customFeedNativeView.addView(unifiedAdView, layoutParams);
            customFeedNativeView.resetAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
