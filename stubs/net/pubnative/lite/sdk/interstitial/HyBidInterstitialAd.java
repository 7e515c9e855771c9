// Stand-in for the PubNative HyBid SDK (not available here): an interstitial for one zone id. load
// answers on the main looper with onInterstitialLoaded (then isReady() is true) or, for a zone id
// containing "fail", onInterstitialLoadFailed. show reports impression, then dismissed; destroy()
// stops the callbacks.
package net.pubnative.lite.sdk.interstitial;

import android.content.Context;

import standin.Delivery;

public class HyBidInterstitialAd {

    private final String zoneId;
    private Listener listener;
    private boolean ready;

    public HyBidInterstitialAd(Context context, String zoneId, Listener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public void load() {
        Delivery.post(() -> {
            if (listener == null) {
                return;
            }
            if (Delivery.isNoFill(zoneId)) {
                listener.onInterstitialLoadFailed(new Exception("no fill"));
            } else {
                ready = true;
                listener.onInterstitialLoaded();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        Delivery.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onInterstitialImpression();
            if (listener != null) {
                listener.onInterstitialDismissed();
            }
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }

    public interface Listener {
        void onInterstitialLoaded();

        void onInterstitialLoadFailed(Throwable error);

        void onInterstitialImpression();

        void onInterstitialDismissed();

        void onInterstitialClick();
    }
}
