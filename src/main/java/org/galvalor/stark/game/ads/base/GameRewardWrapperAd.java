/*
 * Adapts a RewardVideoAd to the GameBaseWrapperAd contract, passing each query and action through
 * to the wrapped video ad once setRewardVideoAd has been called. Until then it answers with
 * neutral values: a null ad, not loaded, not expired, empty strings, weight 0 and SingletonType
 * NONE, and show and destroy do nothing. Load and strategy types are stored here by their setters
 * rather than taken from the wrapped ad.
 */
package org.galvalor.stark.game.ads.base;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.openapi.RewardVideoAd;

public class GameRewardWrapperAd extends GameBaseWrapperAd {

    /**
     * Null until setRewardVideoAd; each delegating method guards on it so an empty wrapper never
     * throws.
     */
    private RewardVideoAd mRewardVideoAd;

    private LoadType loadType;
    private StrategyType strategyType;

    public void setLoadType(LoadType loadType) {
        this.loadType = loadType;
    }

    public void setStrategyType(StrategyType strategyType) {
        this.strategyType = strategyType;
    }

    public void setRewardVideoAd(RewardVideoAd rewardVideoAd) {
        this.mRewardVideoAd = rewardVideoAd;
    }

    @Override
    public BaseWrapperAd getAd() {
        // Both branches give the field's value, so null comes back while no ad is set.
        if (mRewardVideoAd != null) {
            return mRewardVideoAd;
        }

        return null;
    }

    @Override
    public boolean isAdLoaded() {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.isAdLoaded();
        }

        // No wrapped ad means not loaded, so an empty wrapper never counts as showable.
        return false;
    }

    @Override
    public boolean isExpired() {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.isExpired();
        }

        // An empty wrapper is reported as not expired; isAdLoaded is what marks it unusable.
        return false;
    }

    @Override
    public String getSampleClassName() {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.getSampleClassName();
        }

        return "";
    }

    @Override
    public void destroy() {
        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroy();
        }
    }

    @Override
    public String getSourceTag() {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.getSourceTag();
        }

        return "";
    }

    @Override
    public int getWeight() {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.getWeight();
        }

        // Weight 0 is returned when no ad is wrapped.
        return 0;
    }

    @Override
    public void show() {
        if (mRewardVideoAd != null) {
            mRewardVideoAd.show();
        }
    }

    @Override
    public LoadType getLoadType() {
        // Returns the value given to setLoadType, or null if it was never set.
        return loadType;
    }

    @Override
    public StrategyType getStrategyType() {
        return strategyType;
    }

    @Override
    public String getPlacementId() {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.getPlacementId();
        }

        return "";
    }

    @Override
    public Singleton.SingletonType getSingletonType() {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.getSingletonType();
        }

        // Falls back to NONE when no ad is wrapped.
        return Singleton.SingletonType.NONE;
    }
}
