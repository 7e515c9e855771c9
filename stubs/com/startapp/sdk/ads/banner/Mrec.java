// Stand-in for the StartApp SDK (not available here): a 300x250 banner (behaviour in
// StandInBanner).
package com.startapp.sdk.ads.banner;

import android.app.Activity;

import com.startapp.sdk.adsbase.model.AdPreferences;

public class Mrec extends StandInBanner {

    public Mrec(Activity activity, AdPreferences adPreferences, BannerListener listener) {
        super(activity, adPreferences, listener);
    }
}
