// Stand-in for the Facebook Audience Network SDK (not available here): what the ads' load configs
// share: the listener the load answers to, set through a Builder. The bid payload the server-side
// auction returned is not kept: the stand-in serves any bid.
package com.facebook.ads;

import java.util.function.Function;

public class LoadAdConfig<L extends AdListener> {

    final L listener;

    LoadAdConfig(L listener) {
        this.listener = listener;
    }

    public static final class Builder<L extends AdListener, C extends LoadAdConfig<L>> {

        private final Function<L, C> config;
        private L listener;

        Builder(Function<L, C> config) {
            this.config = config;
        }

        public Builder<L, C> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public Builder<L, C> withBid(String bid) {
            return this;
        }

        public C build() {
            return config.apply(listener);
        }
    }
}
