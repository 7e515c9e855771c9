// Stand-in for the Fyber / DT Exchange SDK (not available here): shows a banner spot. bindView puts
// the ad's view in the given group and reports onAdImpression on the main looper.
package com.fyber.inneractive.sdk.external;

import android.view.View;
import android.view.ViewGroup;

import standin.Delivery;

public class InneractiveAdViewUnitController implements InneractiveUnitController {

    InneractiveAdSpotManager.Spot spot;
    private InneractiveAdViewEventsListener eventsListener;

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        this.eventsListener = listener;
    }

    public void bindView(ViewGroup group) {
        if (spot == null || !spot.isReady()) {
            return;
        }
        // A blank View, not a rendered ad.
        group.addView(new View(group.getContext()));
        Delivery.post(() -> {
            if (eventsListener != null && !spot.destroyed) eventsListener.onAdImpression(spot);
        });
    }
}
