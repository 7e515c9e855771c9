/*
 * Callbacks for a shown banner's impression, click, or error code and message.
 */
package com.talvirio.sdk.export.listener;

public interface OnBannerShowListener {

    void onBannerImpression();

    void onBannerClick();

    void onBannerError(int code, String msg);
}
