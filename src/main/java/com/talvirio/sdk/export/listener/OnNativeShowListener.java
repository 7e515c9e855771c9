/*
 * Callbacks for a native template's impression, click, or error code and message.
 */
package com.talvirio.sdk.export.listener;

public interface OnNativeShowListener {

    void onTemplateImpression();

    void onTemplateClick();

    void onTemplateError(int code, String msg);
}
