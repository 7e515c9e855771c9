// Stand-in for the Fyber / DT Exchange SDK (not available here): an ad spot (see
// InneractiveAdSpotManager).
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdSpot {

    void addUnitController(InneractiveUnitController controller);

    void setRequestListener(RequestListener listener);

    void requestAd(InneractiveAdRequest request);

    boolean isReady();

    InneractiveUnitController getSelectedUnitController();

    void destroy();

    interface RequestListener {

        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }
}
