// Stand-in for the Fyber / DT Exchange SDK (not available here): shows an interstitial or rewarded
// spot. show reports, on the main looper, onAdImpression, the video's onCompleted (when a video
// content controller was added) and onAdDismissed; the spot is then no longer ready.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

import standin.Delivery;

public class InneractiveFullscreenUnitController implements InneractiveUnitController {

    InneractiveAdSpotManager.Spot spot;
    private InneractiveFullscreenAdEventsListener eventsListener;
    private InneractiveFullscreenVideoContentController contentController;

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        this.eventsListener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        this.contentController = controller;
    }

    public void show(Activity activity) {
        if (spot == null || !spot.isReady()) {
            return;
        }
        spot.ready = false;
        // The video is reported completed at once, with no onProgress calls.
        Delivery.post(() -> {
            if (eventsListener != null) eventsListener.onAdImpression(spot);
            if (contentController != null && contentController.listener != null) {
                contentController.listener.onCompleted();
            }
            if (eventsListener != null) eventsListener.onAdDismissed(spot);
        });
    }
}
