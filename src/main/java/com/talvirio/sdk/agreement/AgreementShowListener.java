/*
 * Receives the events of showing an ad: impression, clicked url, close, media end, end card and
 * error.
 */
package com.talvirio.sdk.agreement;

public interface AgreementShowListener {

    void onImpression();

    void onClick(String url);

    void onClose();

    void onMediaFinish();

    void onEndCardShow();

    void onShowError(int code, String msg);
}
