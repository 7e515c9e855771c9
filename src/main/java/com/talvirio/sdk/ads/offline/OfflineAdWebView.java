/*
 * WebView subclass used to show offline ads; it adds only a setOverScrollMode that swallows
 * exceptions.
 */
package com.talvirio.sdk.ads.offline;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class OfflineAdWebView extends WebView {
    public OfflineAdWebView(Context context) {
        super(context);
    }

    public OfflineAdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfflineAdWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * View's own constructor calls setOverScrollMode, so catching here keeps an exception from the
     * WebView implementation from escaping construction; the error is printed and the mode is left
     * unchanged.
     */
    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
