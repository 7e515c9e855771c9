/*
 * Receives the ad for which a paid event occurred.
 */
package com.talvirio.sdk.export.listener;

import com.talvirio.sdk.ads.entity.NoxAd;

public interface OnAdRevenueListener {

    void onPaid(NoxAd ad);
}
