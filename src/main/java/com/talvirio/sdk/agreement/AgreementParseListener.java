/*
 * Receives the outcome of parsing an ad into a VastEntity: started, succeeded, failed or canceled.
 */
package com.talvirio.sdk.agreement;

import com.talvirio.sdk.agreement.vast.VastEntity;

public interface AgreementParseListener {

    void onStartParse();

    void onParseSuccess(VastEntity vastEntity);

    void onParseFailed();

    void onParseCanceled();
}
