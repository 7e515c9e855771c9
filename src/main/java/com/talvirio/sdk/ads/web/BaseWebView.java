/*
 * A WebView subclass with only a Context constructor, extended by DspHtmlWebView.
 */
package com.talvirio.sdk.ads.web;

import android.content.Context;
import android.webkit.WebView;

public class BaseWebView extends WebView {


    public BaseWebView(Context context) {
        super(context);
    }

}
