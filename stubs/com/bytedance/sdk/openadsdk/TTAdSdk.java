// Stand-in for the Pangle SDK (not available here): the SDK entry point. init answers success on
// the main looper; the ad manager works with or without init.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import standin.Delivery;

public final class TTAdSdk {

    private static final TTAdManager AD_MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new StandInAdNative(context);
        }

        @Override
        public String getSDKVersion() {
            return "4.5.0.4";
        }
    };

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        // Never calls fail, unlike Pangle, whose init can fail.
        Delivery.post(callback::success);
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }
}
