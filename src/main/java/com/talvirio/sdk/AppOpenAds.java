package com.talvirio.sdk;

/**
 * App-open ads; the calls are on {@link com.talvirio.sdk.ads.openads.AppOpenAdsManager}.
 */
public class AppOpenAds {

    /**
     * Options of AppOpenAdsManager.init.
     */
    public static class AppOpenAdsSettings {
        /** Whether the SDK is also started in a process other than the main one. */
        private boolean supportMultiProcess = false;

        /**
         * False unless setSupportMultiProcess(true) was called on this same settings object.
         */
        public boolean isSupportMultiProcess() {
            return supportMultiProcess;
        }

        public void setSupportMultiProcess(boolean supportMultiProcess) {
            this.supportMultiProcess = supportMultiProcess;
        }
    }
}
