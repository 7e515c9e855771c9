// Stand-in for the Google Mobile Ads SDK (not available here): an AdMob banner view (behaviour in
// BaseAdView; it does not size itself by the AdSize).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here; the real view throws on loadAd when no size is set.
     */
    public void setAdSize(AdSize adSize) {
    }
}
