// Stand-in for the Smaato SDK (not available here): why an interstitial did not load or show.
package com.smaato.sdk.interstitial;

public enum InterstitialError {
    NO_AD_AVAILABLE
}
