/*
 * Holds the SDK's ad options. Instances can only be made through Builder, because the constructor
 * is private. Builder starts from fixed defaults, each setter changes one value and returns the
 * builder for chaining, and build() copies the values into a new options object.
 */
package com.talvirio.sdk.ads.configration;

public class TelnonoOptions {
    private String testSource;
    private boolean isTestMode;
    private boolean isBannerAutoRefresh;
    private boolean loadingDialogSupport;
    private long bannerAutoRefreshIntervalSec;
    private boolean isBannerLoadRefresh;
    private String[] adjustTopToken;
    private String adjustClickEventName;
    private String adjustImpressionRevenueEventName;
    /**
     * The initializers on these fields are always overwritten by the constructor, so Builder's
     * defaults are the ones that take effect.
     */
    private boolean enableOptimizeNativeAdSources = false;

    private boolean isDebug = false;
    private boolean muted = false;
    private boolean strictMode = true;
    private boolean isThirdBannerAutoRefresh = true;
    private boolean canInterceptRetry = false;

    public boolean canInterceptRetry() {
        return canInterceptRetry;
    }

    public String getAdjustClickEvent() {
        return adjustClickEventName;
    }

    public String getAdjustRevenueEvent() {
        return adjustImpressionRevenueEventName;
    }

    public long getBannerAutoRefreshIntervalSec() {
        return bannerAutoRefreshIntervalSec;
    }

    public String getTestSource() {
        return testSource;
    }

    /**
     * Returns the same array reference that was passed to setTopPercentAdjustToken, so changes to
     * that array are seen here.
     */
    public String[] getTopPercentAdjustToken() {
        return adjustTopToken;
    }

    public boolean isBannerAutoRefresh() {
        return isBannerAutoRefresh;
    }

    public boolean isBannerLoadRefresh() {
        return isBannerLoadRefresh;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isEnableOptimizeNativeAdSources() {
        return enableOptimizeNativeAdSources;
    }

    public boolean isLoadingDialogSupport() {
        return loadingDialogSupport;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public boolean isTestMode() {
        return isTestMode;
    }

    public boolean isThirdBannerAutoRefresh() {
        return isThirdBannerAutoRefresh;
    }

    /**
     * Copies the builder's values when build() runs. Later setter calls on the same builder do not
     * change an already-built object, apart from the shared token array.
     */
    private TelnonoOptions(Builder builder) {
        this.loadingDialogSupport = builder.loadingDialogSupport;
        this.testSource = builder.testSource;
        this.enableOptimizeNativeAdSources = builder.enableOptimizeNativeAdSources;

        this.isDebug = builder.isDebug;
        this.isTestMode = builder.isTestMode;
        this.muted = builder.muted;
        this.strictMode = builder.strictMode;
        this.isBannerAutoRefresh = builder.bannerAutoRefresh;
        this.bannerAutoRefreshIntervalSec = builder.bannerRefreshIntervalSec;
        this.isBannerLoadRefresh = builder.bannerLoadRefresh;
        this.isThirdBannerAutoRefresh = builder.thirdBannerAutoRefresh;
        this.canInterceptRetry = builder.canInterceptRetry;

        this.adjustTopToken = builder.adjustTopToken;
        this.adjustImpressionRevenueEventName = builder.adjustImpressionRevenueEvent;
        this.adjustClickEventName = builder.adjustClickEvent;
    }

    /**
     * Defaults: loading dialog on, strict mode on, banner auto refresh on, third-party banner
     * refresh on. Debug, test mode, mute, load refresh, interception retry and native source
     * optimization start off. The test source and the Adjust settings start as null.
     */
    public static class Builder {
        private int nativeCacheSize = 0;
        private boolean loadingDialogSupport = true;
        private String testSource = null;
        private boolean enableOptimizeNativeAdSources = false;

        private boolean isDebug = false;
        private boolean isTestMode = false;
        private boolean muted = false;
        private boolean strictMode = true;
        private boolean bannerAutoRefresh = true;
        /**
         * The interval is in seconds and applies unless a positive value is set.
         */
        private long bannerRefreshIntervalSec = 15;//设置App default Banner刷新
        private boolean bannerLoadRefresh = false;
        private boolean thirdBannerAutoRefresh = true;
        private boolean canInterceptRetry = false;

        private String[] adjustTopToken;
        private String adjustImpressionRevenueEvent;
        private String adjustClickEvent;

        /**
         * Each call returns a new instance, so one builder can produce several option objects.
         */
        public TelnonoOptions build() {
            return new TelnonoOptions(this);
        }

        public Builder enableOptimizeNativeAdSources(boolean enable) {
            this.enableOptimizeNativeAdSources = enable;
            return this;
        }

        public Builder setAdjustClickEvent(String clickEvent) {
            this.adjustClickEvent = clickEvent;
            return this;
        }

        public Builder setAdjustImpressionRevenueEvent(String impressionRevernueEvent) {
            this.adjustImpressionRevenueEvent = impressionRevernueEvent;
            return this;
        }

        public Builder setBannerAutoRefresh(boolean autoRefresh) {
            this.bannerAutoRefresh = autoRefresh;
            return this;
        }

        /**
         * Zero or negative values are ignored. For example, -5 keeps the previous value, which is
         * 15 by default.
         */
        public Builder setBannerAutoRefreshIntervalSec(long sec) {
            if(sec > 0){
                this.bannerRefreshIntervalSec = sec;
            }
            return this;
        }

        public Builder setBannerLoadRefresh(boolean loadRefresh) {
            this.bannerLoadRefresh = loadRefresh;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.isDebug = debug;
            return this;
        }

        /**
         * Sets the flag that canInterceptRetry() later returns.
         */
        public Builder setInterceptRetryEnable(boolean retryEnable){
            this.canInterceptRetry = retryEnable;
            return this;
        }

        public Builder setLoadingDialogSupport(boolean support) {
            this.loadingDialogSupport = support;
            return this;
        }

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        /**
         * The cache size is stored only in the builder; build() does not copy it into the options
         * object.
         */
        public Builder setNativeCacheSize(int cacheSize) {
            this.nativeCacheSize = cacheSize;
            return this;
        }

        public Builder setStrictMode(boolean strict) {
            this.strictMode = strict;
            return this;
        }

        /**
         * Sets the value that getTestSource() returns.
         */
        public Builder setTestAdSource(String testSource) {
            this.testSource = testSource;
            return this;
        }

        public Builder setTestMode(boolean testMode) {
            this.isTestMode = testMode;
            return this;
        }

        public Builder setThirdBannerAutoRefresh(boolean openThirdRefresh) {
            this.thirdBannerAutoRefresh = openThirdRefresh;
            return this;
        }

        /**
         * A call with no arguments stores an empty array, not null.
         */
        public Builder setTopPercentAdjustToken(String... adjustTopToken) {
            this.adjustTopToken = adjustTopToken;
            return this;
        }
    }
}
