/*
 * Adapts an InterstitialWrapperAd to the GameBaseWrapperAd contract, forwarding each query and
 * action to the wrapped ad once it has been set. Until then the queries return neutral values: a
 * null ad, not loaded, not expired, empty strings, weight 0 and SingletonType NONE, while show and
 * destroy do nothing. Load type and strategy type are kept here as plain fields set by the caller,
 * not read from the wrapped ad.
 */
package org.galvalor.stark.game.ads.base;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.openapi.InterstitialWrapperAd;

public class GameInterstitialWrapperAd extends GameBaseWrapperAd {

    /**
     * Null until setInterstitialWrapperAd is called; every delegating method checks it, so a
     * wrapper built before its ad arrives can still be queried.
     */
    private InterstitialWrapperAd mInterstitialWrapperAd;
    private LoadType loadType;
    private StrategyType strategyType;

    public void setInterstitialWrapperAd(InterstitialWrapperAd interstitialWrapperAd) {
        this.mInterstitialWrapperAd = interstitialWrapperAd;
    }

    public void setLoadType(LoadType loadType) {
        this.loadType = loadType;
    }

    public void setStrategyType(StrategyType strategyType) {
        this.strategyType = strategyType;
    }

    @Override
    public BaseWrapperAd getAd() {
        // Both branches yield the field's value, so callers get null while no ad is set.
        if (mInterstitialWrapperAd != null) {
            return mInterstitialWrapperAd;
        }

        return null;
    }

    @Override
    public boolean isAdLoaded() {
        if (mInterstitialWrapperAd != null) {
            return mInterstitialWrapperAd.isAdLoaded();
        }

        // An empty wrapper reports not loaded, so it is never treated as ready to show.
        return false;
    }

    @Override
    public boolean isExpired() {
        if (mInterstitialWrapperAd != null) {
            return mInterstitialWrapperAd.isExpired();
        }

        // With no ad this reports not expired; only isAdLoaded marks an empty wrapper as unusable.
        return false;
    }

    @Override
    public String getSampleClassName() {
        if (mInterstitialWrapperAd != null) {
            return mInterstitialWrapperAd.getSampleClassName();
        }

        return "";
    }

    @Override
    public void destroy() {
        if (mInterstitialWrapperAd != null) {
            mInterstitialWrapperAd.destroy();
        }
    }

    @Override
    public String getSourceTag() {
        if (mInterstitialWrapperAd != null) {
            return mInterstitialWrapperAd.getSourceTag();
        }

        return "";
    }

    @Override
    public int getWeight() {
        if (mInterstitialWrapperAd != null) {
            return mInterstitialWrapperAd.getWeight();
        }

        // Weight 0 stands for no ad when nothing is wrapped.
        return 0;
    }

    @Override
    public void show() {
        if (mInterstitialWrapperAd != null) {
            mInterstitialWrapperAd.show();
        }
    }

    @Override
    public LoadType getLoadType() {
        // Returns whatever setLoadType stored, or null if it was never called.
        return loadType;
    }

    @Override
    public StrategyType getStrategyType() {
        return strategyType;
    }

    @Override
    public String getPlacementId() {
        if (mInterstitialWrapperAd != null) {
            return mInterstitialWrapperAd.getPlacementId();
        }

        return "";
    }

    @Override
    public Singleton.SingletonType getSingletonType() {
        if (mInterstitialWrapperAd != null) {
            return mInterstitialWrapperAd.getSingletonType();
        }

        // NONE is returned when no ad is wrapped.
        return Singleton.SingletonType.NONE;
    }
}
