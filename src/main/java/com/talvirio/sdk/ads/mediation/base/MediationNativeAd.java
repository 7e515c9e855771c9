/*
 * Contract for a network's native ads. A load delivers a list through OnNativeLoadListener, and a
 * loaded ad is drawn into the SDK's native view. The ad id is used to check whether the ad is
 * valid and to destroy it.
 */
package com.talvirio.sdk.ads.mediation.base;

import android.content.Context;

import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.mediation.OnNativeLoadListener;
import com.talvirio.sdk.ads.nativead.ui.NoxNativeView;
import com.talvirio.sdk.entity.AdUnitEntity;
import com.talvirio.sdk.export.entity.AdSize;
import com.talvirio.sdk.export.listener.OnNativeShowListener;

public interface MediationNativeAd {

    void loadNativeAd(Context context, String placementId, String sourceId, String adId, AdUnitEntity adUnitEntity, AdSize adSize, OnNativeLoadListener listener);

    void showNativeAd(NoxNativeView noxNativeView, NativeAd nativeAd, OnNativeShowListener listener);

    void destroyNativeAd(String adId);

    boolean isNativeAdValid(String adId);
}
