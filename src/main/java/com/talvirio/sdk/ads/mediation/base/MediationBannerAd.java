/*
 * Contract for a network's banner ads: load with placement, source, ad id, unit and size, put a
 * loaded banner into the SDK's banner view, and release it with destroyBannerAd.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.banner.ui.NoxBannerView;
import com.talvirio.sdk.ads.entity.BannerAd;
import com.talvirio.sdk.ads.listener.OnBannerAdListener;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnBannerShowListener;

public interface MediationBannerAd {

    void loadBannerAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitEntity, AdSize adSize, OnBannerAdListener listener);

    void showBannerAd(NoxBannerView noxBannerView, BannerAd bannerAd, OnBannerShowListener listener);

    void destroyBannerAd(BannerAd bannerAd);
}
