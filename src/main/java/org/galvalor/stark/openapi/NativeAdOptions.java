/*
 * Native load options, set through a Builder that writes into one instance created along with it.
 * build() returns that very instance, so later setter calls still change it. Besides the default
 * strategy, it sets icon and banner preparation rather than the game ad cache list.
 */
package org.galvalor.stark.openapi;

import org.galvalor.stark.core.AdOptions;

public class NativeAdOptions extends AdOptions {

    public static class Builder {
        private final NativeAdOptions options = new NativeAdOptions();

        public Builder setDefaultStrategy(String defaultStrategy) {
            options.defaultStrategy = defaultStrategy;
            return this;
        }

        public Builder setShouldPrepareIcon(boolean shouldPrepareIcon) {
            options.shouldPrepareIcon = shouldPrepareIcon;
            return this;
        }

        public Builder setShouldPrepareBanner(boolean shouldPrepareBanner) {
            options.shouldPrepareBanner = shouldPrepareBanner;
            return this;
        }

        public NativeAdOptions build() {
            return options;
        }
    }
}
