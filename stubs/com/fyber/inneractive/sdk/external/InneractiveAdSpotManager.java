// Stand-in for the Fyber / DT Exchange SDK (not available here): makes ad spots. A spot's requestAd
// answers on the main looper with the spot (a spot id containing "fail" gets NO_FILL); once
// answered it is ready, and its selected unit controller is the one added to it, until shown.
package com.fyber.inneractive.sdk.external;

import standin.Delivery;

public final class InneractiveAdSpotManager {

    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();

    private InneractiveAdSpotManager() {
    }

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }

    public InneractiveAdSpot createSpot() {
        return new Spot();
    }

    static final class Spot implements InneractiveAdSpot {

        private InneractiveUnitController controller;
        private RequestListener requestListener;
        boolean ready;
        boolean destroyed;

        @Override
        public void addUnitController(InneractiveUnitController controller) {
            // Only the last controller added is kept; the real spot can hold several and select
            // one.
            this.controller = controller;
            if (controller instanceof InneractiveAdViewUnitController) {
                ((InneractiveAdViewUnitController) controller).spot = this;
            } else if (controller instanceof InneractiveFullscreenUnitController) {
                ((InneractiveFullscreenUnitController) controller).spot = this;
            }
        }

        @Override
        public void setRequestListener(RequestListener listener) {
            this.requestListener = listener;
        }

        @Override
        public void requestAd(InneractiveAdRequest request) {
            final String spotId = request.spotId;
            Delivery.post(() -> {
                if (destroyed || requestListener == null) return;
                if (Delivery.isNoFill(spotId)) {
                    requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
                    return;
                }
                ready = true;
                requestListener.onInneractiveSuccessfulAdRequest(this);
            });
        }

        @Override
        public boolean isReady() {
            return ready && !destroyed;
        }

        @Override
        public InneractiveUnitController getSelectedUnitController() {
            return controller;
        }

        @Override
        public void destroy() {
            destroyed = true;
        }
    }
}
