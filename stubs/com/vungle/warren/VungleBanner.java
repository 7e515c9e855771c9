// Stand-in for the Vungle SDK 6 (not available here): a banner's view.
package com.vungle.warren;

import android.content.Context;
import android.widget.FrameLayout;

public class VungleBanner extends FrameLayout {

    private boolean destroyed;

    VungleBanner(Context context) {
        super(context);
    }

    public void destroyAd() {
        destroyed = true;
        removeAllViews();
    }

    boolean isDestroyed() {
        return destroyed;
    }
}
