// Stand-in for the Amazon Publisher Services SDK (not available here): a bid request for slots.
// loadAd answers on the main looper with onSuccess (onFailure when a slot id contains "fail").
package com.amazon.device.ads;

import standin.Delivery;

public class DTBAdRequest {

    private DTBAdSize[] sizes = new DTBAdSize[0];

    public DTBAdRequest() {
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        final DTBAdSize[] asked = sizes;
        Delivery.post(() -> {
            for (DTBAdSize size : asked) {
                if (Delivery.isNoFill(size.slotUUID)) {
                    callback.onFailure(new AdError());
                    return;
                }
            }
            callback.onSuccess(new DTBAdResponse(asked));
        });
    }
}
