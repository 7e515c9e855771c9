/*
 * Logs console messages and JavaScript dialogs from an ad page while keeping WebChromeClient's
 * default handling, and reports page completion to a WebViewCallback. onProgressChanged calls
 * onLoadFinished each time progress reaches 100 and keeps no record of earlier calls, so the
 * receiver must guard against repeats, as DspHtmlWebView does with isLoadFinished.
 */
package com.talvirio.sdk.ads.web;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.talvirio.sdk.log.AdLogger;

public class ProgressWebChromeClient extends WebChromeClient {

    /**
     * May be null; onProgressChanged checks it before each call.
     */
    private WebViewCallback callback;


    public ProgressWebChromeClient(WebViewCallback callback){
        this.callback = callback;
    }


    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        AdLogger.debug("[NoxWebChromeClient] onConsoleMessage:" + consoleMessage.message());
        // Returning super's result keeps the default behaviour; only the log line is added.
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AdLogger.debug("[NoxWebChromeClient] onJsAlert url:" + url);
        // The default returns false, which lets the WebView show its own dialog.
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        AdLogger.debug("[NoxWebChromeClient] onJsBeforeUnload url:" + url);
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        AdLogger.debug("[NoxWebChromeClient] onJsConfirm url:" + url);
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        AdLogger.debug("[NoxWebChromeClient] onJsPrompt url:" + url);
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // Only the final value counts; for example, progress 10, 70 and 100 produces one callback,
        // at 100.
        if (newProgress == 100) {
            if (callback != null) {
                callback.onLoadFinished();
            }
        }
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
    }
}
