// Stand-in for the Smaato SDK (not available here): a failed interstitial request.
package com.smaato.sdk.interstitial;

public final class InterstitialRequestError {

    private final InterstitialError interstitialError;

    InterstitialRequestError(InterstitialError interstitialError) {
        this.interstitialError = interstitialError;
    }

    public InterstitialError getInterstitialError() {
        return interstitialError;
    }
}
