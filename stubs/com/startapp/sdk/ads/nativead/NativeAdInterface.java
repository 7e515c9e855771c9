// Stand-in for the StartApp SDK (not available here): a native ad, as its display callbacks see it.
package com.startapp.sdk.ads.nativead;

public interface NativeAdInterface {
}
