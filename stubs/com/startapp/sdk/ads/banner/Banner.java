// Stand-in for the StartApp SDK (not available here): a banner (behaviour in StandInBanner).
package com.startapp.sdk.ads.banner;

import android.app.Activity;

import com.startapp.sdk.adsbase.model.AdPreferences;

public class Banner extends StandInBanner {

    public Banner(Activity activity, AdPreferences adPreferences, BannerListener listener) {
        super(activity, adPreferences, listener);
    }
}
