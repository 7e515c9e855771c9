// Stand-in for the Vungle SDK 6 (not available here): the result of a load, with the placement id.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback {

    void onAdLoad(String placementId);

    void onError(String placementId, VungleException exception);
}
