// Stand-in for the Google Mobile Ads SDK (not available here): an Ad Manager banner view
// (behaviour in BaseAdView; it does not size itself by the AdSizes).
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class AdManagerAdView extends BaseAdView {

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
    }
}
