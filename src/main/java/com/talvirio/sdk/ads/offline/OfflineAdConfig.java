/*
 * Plain holder for one offline ad slot: a placement id, an int index and an AdSize, each set and
 * read without checks or defaults beyond Java's.
 */
package com.talvirio.sdk.ads.offline;

import com.talvirio.sdk.export.entity.AdSize;

public class OfflineAdConfig {
    private String placementId;
    private int index;
    private AdSize adSize;

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getPlacementId() {
        return placementId;
    }


}
