/*
 * Fills a caller-supplied custom native ad layout with the content of one InMobi native ad and
 * makes its text, icon and call-to-action views report clicks back to that ad. The show listener
 * is registered for the placement first. The layout's child view is then reattached and reset.
 * Each optional slot is filled only when the layout provides it and, for text and icon, when the
 * ad has a non-empty value. Clicks go through InMobiCustomClick, which holds the ad only weakly.
 */
package com.talvirio.sdk.ads.adapters.inmobi;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.nativead.custom.CustomNoxNativeView;
import com.talvirio.sdk.export.listener.OnNativeShowListener;
import com.inmobi.ads.InMobiNative;
import com.ralrilor.android.utils.glide.GlideUtils;

import java.lang.ref.WeakReference;

public class InMobiCustomNativeViewFiller {

    public static void fillInMobiNative(final CustomNoxNativeView noxNativeView, final NativeAd nativeAd,
                                        final InMobiNative inMobiNative, final OnNativeShowListener listener) {
        Context context = noxNativeView.getContext();
        // Registration happens before the null check, so the listener is registered for the
        // placement even when this call ends in onTemplateError.
        Telnono.getInstance().registerTemplateNativeStateListener(nativeAd.getPlacementId(), listener);
        if (inMobiNative == null) {
            if (listener != null) {
                listener.onTemplateError(-1, "render error");
            }
            return;
        }
        // Without a child layout there is nothing to fill, so the method returns without any
        // callback and without making the view visible.
        if (noxNativeView.getNativeChildView() == null) {
            return;
        }
        noxNativeView.removeAllViews();
        // The child is detached from whatever parent it had before being added here, because
        // Android refuses to add a view that already has a parent.
        ViewGroup viewGroup = (ViewGroup) noxNativeView.getNativeChildView().getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        noxNativeView.addView(noxNativeView.getNativeChildView());

        noxNativeView.resetAllViews();

        // The choices slot always receives a plain "Sponsored" label, whatever the ad provides.
        TextView customChoiceTextView = new TextView(context);
        customChoiceTextView.setText("Sponsored");
        noxNativeView.addChoicesView(customChoiceTextView);

        //add desc
        if (noxNativeView.getAdBodyView() != null && !TextUtils.isEmpty(inMobiNative.getAdDescription())) {
            ((TextView) noxNativeView.getAdBodyView()).setText(inMobiNative.getAdDescription());
            // The body, head and call-to-action slots are cast to TextView, so the layout must
            // supply TextViews there.
            noxNativeView.getAdBodyView().setOnClickListener(new InMobiCustomClick(inMobiNative));
        }


        //add title
        if (noxNativeView.getHeadView() != null && !TextUtils.isEmpty(inMobiNative.getAdTitle())) {
            ((TextView) noxNativeView.getHeadView()).setText(inMobiNative.getAdTitle());
            noxNativeView.getHeadView().setOnClickListener(new InMobiCustomClick(inMobiNative));
        }

        // add icon
        if (noxNativeView.getAdIconView() != null && !TextUtils.isEmpty(inMobiNative.getAdIconUrl())) {
            // A new ImageView is added on each fill, and Glide loads the icon URL into it
            // asynchronously.
            ImageView iconImageView = new ImageView(context);
            GlideUtils.with(context).load(inMobiNative.getAdIconUrl()).into(iconImageView);

            // MATCH_PARENT in both directions makes the image fill the icon container.
            ViewGroup.LayoutParams resizedMLp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            noxNativeView.getAdIconView().addView(iconImageView, resizedMLp);
            noxNativeView.getAdIconView().setOnClickListener(new InMobiCustomClick(inMobiNative));
        }


        // The call-to-action gets a click handler even when the ad has no text for it. Its
        // existing text is kept, and "INSTALL" is used only when it is empty.
        if (noxNativeView.getCallToAction() != null) {
            //add call to action
            if (TextUtils.isEmpty(((TextView) noxNativeView.getCallToAction()).getText())) {
                ((TextView) noxNativeView.getCallToAction()).setText("INSTALL");
            }
            noxNativeView.getCallToAction().setOnClickListener(new InMobiCustomClick(inMobiNative));
        }

        //add mediaview
        if (noxNativeView.getAdMediaView() != null) {
            noxNativeView.getAdMediaView().show(nativeAd, null);
        }

        if (noxNativeView.getAdRatingView() != null) {
            // A rating of zero or below is treated as absent and leaves the rating view unchanged.
            if (inMobiNative.getAdRating() > 0.0f) {
                noxNativeView.getAdRatingView().setRating(inMobiNative.getAdRating());
            }
        }

        noxNativeView.setVisibility(View.VISIBLE);
    }

    public static
    class InMobiCustomClick implements View.OnClickListener {

        /**
         * A weak reference, so a click that arrives after the InMobiNative has been
         * garbage-collected is silently ignored.
         */
        WeakReference<InMobiNative> weakInMobiNative;

        public InMobiCustomClick(InMobiNative inMobiNative) {
            weakInMobiNative = new WeakReference<InMobiNative>(inMobiNative);
        }


        @Override
        public void onClick(View v) {
            // get() is called twice. The first call only guards the second, which performs the
            // click report and landing-page open.
            if (weakInMobiNative.get() != null) {
                weakInMobiNative.get().reportAdClickAndOpenLandingPage();
            }
        }
    }
}
