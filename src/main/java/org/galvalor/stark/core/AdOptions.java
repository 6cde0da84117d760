package org.galvalor.stark.core;

import java.util.List;

/**
 * Options of one ad request: the default strategy used when the strategy server is off or fails,
 * and the sources the game layer already holds.
 */
public abstract class AdOptions {
    protected String defaultStrategy;
    protected List<? extends SingleAdsInfo> gameAdCacheType;
    protected boolean shouldPrepareIcon;
    protected boolean shouldPrepareBanner;

    public String getDefaultStrategy() {
        return defaultStrategy;
    }

    public List<? extends SingleAdsInfo> getGameAdCacheType() {
        return gameAdCacheType;
    }

    public boolean isShouldPrepareIcon() {
        return shouldPrepareIcon;
    }

    public boolean isShouldPrepareBanner() {
        return shouldPrepareBanner;
    }
}
