package com.talvirio.sdk.ads.nativead.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container for a native ad's icon; the network's filler adds the icon image to it.
 */
public class NoxAdIconView extends FrameLayout {

    /**
     * These constructors mirror the View ones, so the class can be inflated from XML.
     */
    public NoxAdIconView(Context context) {
        super(context);
    }

    public NoxAdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoxAdIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
