// Stand-in for the Smaato SDK (not available here): the SDK configuration (the stand-in only
// serves local answers, so its settings change nothing).
package com.smaato.sdk.core;

public final class Config {

    private Config() {
    }

    public static ConfigBuilder builder() {
        return new ConfigBuilder();
    }

    public static final class ConfigBuilder {

        private ConfigBuilder() {
        }

        public ConfigBuilder setHttpsOnly(boolean httpsOnly) {
            return this;
        }

        public Config build() {
            return new Config();
        }
    }
}
