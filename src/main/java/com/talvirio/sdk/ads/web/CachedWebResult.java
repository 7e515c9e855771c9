/*
 * Holds a cached ad's URL and HTML, delivered to OfflineAdLoadListener.onLoadSuccess through
 * DspHtmlWebView.onCachedSuccess; only url and htmlContent can be read back through getters.
 */
package com.talvirio.sdk.ads.web;

import java.util.HashMap;
import java.util.Map;

public class CachedWebResult {


    private String url;
    private String htmlContent;
    private Map<String,String> extraParams = new HashMap<>();


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setExtraParams(Map<String, String> extraParams) {
    }

    public void setCached(boolean isCached) {
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }
}
