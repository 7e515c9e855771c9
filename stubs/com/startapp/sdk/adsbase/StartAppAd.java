// Stand-in for the StartApp SDK (not available here): an interstitial. loadAd answers on the main
// looper with onReceiveAd(this) (then isReady() is true) or, for an ad tag containing "fail",
// onFailedToReceiveAd(this) with an error message. showAd reports displayed, then hidden, and uses
// the ad up.
package com.startapp.sdk.adsbase;

import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.model.AdPreferences;

import standin.Delivery;

public class StartAppAd extends Ad {

    private boolean ready;

    public StartAppAd(Context context) {
    }

    /** The stand-in shows no splash ad. */
    public static void disableSplash() {
    }

    /** The stand-in shows no interstitial on its own. */
    public static void disableAutoInterstitial() {
    }

    /**
     * adMode is ignored here; StartApp picks the ad type from it.
     */
    public void loadAd(AdMode adMode, AdPreferences adPreferences, AdEventListener listener) {
        Delivery.answerLoad(adPreferences.getAdTag(), () -> {
            setErrorMessage("no fill");
            listener.onFailedToReceiveAd(this);
        }, () -> {
            ready = true;
            listener.onReceiveAd(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd(AdDisplayListener listener) {
        if (!ready) {
            return false;
        }
        ready = false;
        Delivery.post(() -> {
            listener.adDisplayed(this);
            listener.adHidden(this);
        });
        return true;
    }

    public enum AdMode {
        AUTOMATIC
    }
}
