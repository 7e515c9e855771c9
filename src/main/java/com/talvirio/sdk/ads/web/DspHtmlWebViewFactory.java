/*
 * Builds a DspHtmlWebView, turning any exception thrown during construction into a null return
 * plus a trackWebViewException event with code 1 and the ability string, so callers must handle
 * null.
 */
package com.talvirio.sdk.ads.web;

import android.content.Context;

import com.talvirio.sdk.other.FirebaseLog;

public class DspHtmlWebViewFactory {
    public static DspHtmlWebView createDspWebView(Context context,String placementId,String adId,String html,boolean offlineMode,String ability) {

        try {
            DspHtmlWebView webView = new DspHtmlWebView(context,placementId,adId,html,offlineMode);

            return webView;
        } catch (Exception e) {

            FirebaseLog.getInstance().trackWebViewException(placementId,1,ability);
            return null;
        }
    }
}
