/*
 * show looks up the adapter registered under the ad's network source name and lets that adapter
 * fill this container. A null ad or a missing adapter leaves the view unchanged, and in those
 * cases the listener is never called.
 */
package com.talvirio.sdk.ads.nativead.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.listener.NoxMediaListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;

/**
 * Container for a native ad's main image or video; the ad's network adapter fills it.
 */
public class NoxMediaView extends FrameLayout {

    public NoxMediaView(Context context) {
        super(context);
    }

    public NoxMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoxMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(NativeAd nativeAd, NoxMediaListener listener) {
        if (nativeAd == null) {
            return;
        }
        // The adapter is chosen per ad from its source name, so one view can show ads from
        // different networks in turn.
        AbstractAdapter adapter = AdUnitManager.getInstance().getAvailableAdapter(nativeAd.getNetworkSourceName());
        if (adapter != null) {
            adapter.fillNoxMediaView(this, nativeAd, listener);
        }
    }
}
