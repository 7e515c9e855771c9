// Stand-in for the Fyber / DT Exchange SDK (not available here): a request for a spot id.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {

    final String spotId;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }
}
