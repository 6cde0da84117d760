/*
 * Rewarded load options. A Builder writes the default strategy and game ad cache list into one
 * instance, and build() returns that same instance, so setters called afterwards still change it.
 */
package org.galvalor.stark.openapi;

import java.util.List;

import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.SingleAdsInfo;

public class RewardAdOptions extends AdOptions {

    public static class Builder {
        private final RewardAdOptions options = new RewardAdOptions();

        public Builder setDefaultStrategy(String defaultStrategy) {
            options.defaultStrategy = defaultStrategy;
            return this;
        }

        public Builder setGameAdCacheType(List<? extends SingleAdsInfo> gameAdCacheType) {
            options.gameAdCacheType = gameAdCacheType;
            return this;
        }

        public RewardAdOptions build() {
            return options;
        }
    }
}
