// Stand-in for the Google Mobile Ads SDK (not available here): options of a native ad request (the
// stand-in's native ads do not depend on them).
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {

    public static final int NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE = 2;

    private NativeAdOptions() {
    }

    public static final class Builder {

        /**
         * Ignored here, unlike in the SDK.
         */
        public Builder setMediaAspectRatio(int mediaAspectRatio) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
