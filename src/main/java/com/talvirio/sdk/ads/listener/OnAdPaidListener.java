/*
 * Receives an AdRevenueEntity for each paid event; NoxAd carries one such listener per ad.
 */
package com.talvirio.sdk.ads.listener;

import com.talvirio.sdk.entity.AdRevenueEntity;

public interface OnAdPaidListener {

    void onPaid(AdRevenueEntity adRevenueEntity);
}
