package org.galvalor.stark.game.ads.base;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.StrategyType;

/**
 * One loaded Stark ad as the game caches hold it, with the tier and load type it came from.
 */
public abstract class GameBaseWrapperAd {

    public abstract BaseWrapperAd getAd();

    public abstract boolean isAdLoaded();

    public abstract boolean isExpired();

    public abstract String getSampleClassName();

    public abstract void destroy();

    public abstract String getSourceTag();

    public abstract int getWeight();

    public abstract void show();

    public abstract LoadType getLoadType();

    public abstract StrategyType getStrategyType();

    public abstract String getPlacementId();

    public abstract Singleton.SingletonType getSingletonType();
}
