/*
 * Told whether the video placement with the given id is available.
 */
package com.talvirio.sdk.export.listener;

public interface OnVideoPlacementAvailableListener {

    void onVideoPlacementAvailableListener(String placementId, boolean available);
}
