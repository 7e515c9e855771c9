// Stand-in for the Google Mobile Ads SDK (not available here): an interstitial ad. load answers on
// the main looper with an ad for the unit id asked (or onAdFailedToLoad, code 3, for a unit id
// containing "fail"); show is in FullScreenAd. The loaded ad is a class of this package and keeps
// its unit id (in FullScreenAd) and creative in fields: the project's ad parser reads them by
// reflection.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.internal.FullScreenAd;

import standin.Delivery;

public abstract class InterstitialAd extends FullScreenAd {

    private static volatile String standInLandingPage;

    /** The HTML creative; links to the landing page when one is set. */
    private final String creativeHtml;

    protected InterstitialAd(String adUnitId) {
        super(adUnitId);
        String landingPage = standInLandingPage;
        this.creativeHtml = landingPage == null ? null : "<html><body><a href=\"https://ads.invalid/aclk?adurl="
                + Uri.encode(landingPage) + "\">" + adUnitId + "</a></body></html>";
    }

    /** Stand-in only: the landing page the creatives of later loaded interstitials link to (null: none). */
    public static void setStandInLandingPage(String landingPage) {
        standInLandingPage = landingPage;
    }

    /**
     * The context and request are ignored here, unlike in the SDK, which sends the request to its
     * ad server.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        Delivery.answerLoad(adUnitId, () -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill")),
                () -> callback.onAdLoaded(new Loaded(adUnitId)));
    }

    public void show(Activity activity) {
        present(activity, null);
    }

    private static final class Loaded extends InterstitialAd {
        Loaded(String adUnitId) {
            super(adUnitId);
        }
    }
}
