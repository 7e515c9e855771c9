/*
 * Load result of promo ads: cached, or failed with a code and message.
 */
package com.talvirio.sdk.ads.promo.listener;

public interface OnPromoAdsLoadListener {

    void onPromoAdsCached();

    void onPromoAdsLoadFailed(int code, String msg);
}
