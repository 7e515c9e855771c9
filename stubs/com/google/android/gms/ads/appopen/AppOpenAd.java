// Stand-in for the Google Mobile Ads SDK (not available here): an app-open ad. load answers on the
// main looper with an ad for the unit id asked (or onAdFailedToLoad, code 3, for a unit id
// containing "fail"); show is in FullScreenAd.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.internal.FullScreenAd;

import standin.Delivery;

public abstract class AppOpenAd extends FullScreenAd {

    protected AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * The orientation is ignored here.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation, AppOpenAdLoadCallback callback) {
        Delivery.answerLoad(adUnitId, () -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill")),
                () -> callback.onAdLoaded(new AppOpenAd(adUnitId) {
                }));
    }

    public void show(Activity activity) {
        present(activity, null);
    }

    public abstract static class AppOpenAdLoadCallback {

        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
