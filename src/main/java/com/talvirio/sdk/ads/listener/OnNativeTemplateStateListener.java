/*
 * Impression, click and error events of a rendered native template.
 */
package com.talvirio.sdk.ads.listener;

public interface OnNativeTemplateStateListener {

    void onTemplateImpression();

    void onTemplateClick();

    void onTemplateError(int code, String msg);
}
