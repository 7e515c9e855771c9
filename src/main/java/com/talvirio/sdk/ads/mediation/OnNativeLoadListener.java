/*
 * Result of a native ad load: either a list of ads, or an error code with a message.
 */
package com.talvirio.sdk.ads.mediation;

import com.talvirio.sdk.ads.entity.NativeAd;

import java.util.List;

public interface OnNativeLoadListener {

    void onNativeLoadSuccess(List<NativeAd> nativeAds);

    void onNativeLoadFailed(int code, String msg);
}
