// Stand-in for the Fyber / DT Exchange SDK (not available here): what a spot shows its ad with.
package com.fyber.inneractive.sdk.external;

public interface InneractiveUnitController {

    /** Why a shown ad failed. */
    class AdDisplayError extends Exception {
    }
}
