/*
 * Interstitial load options, set through a Builder that writes each field straight into one
 * InterstitialAdOptions instance created along with the Builder.
 */
package org.galvalor.stark.openapi;

import java.util.List;

import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.SingleAdsInfo;

public class InterstitialAdOptions extends AdOptions {

    public static class Builder {
        private final InterstitialAdOptions options = new InterstitialAdOptions();

        public Builder setDefaultStrategy(String defaultStrategy) {
            options.defaultStrategy = defaultStrategy;
            return this;
        }

        public Builder setGameAdCacheType(List<? extends SingleAdsInfo> gameAdCacheType) {
            options.gameAdCacheType = gameAdCacheType;
            return this;
        }

        public Builder setShouldPrepareBanner(boolean shouldPrepareBanner) {
            options.shouldPrepareBanner = shouldPrepareBanner;
            return this;
        }

        /**
         * Returns that same instance rather than a copy, so setters called after build() still
         * change options already handed out, and a second build() returns the same object.
         */
        public InterstitialAdOptions build() {
            return options;
        }
    }
}
