package org.galvalor.stark.game.ads.cache;

import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.game.ads.base.GameBaseWrapperAd;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.StrategyType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Loaded ads, one queue per tier, oldest first: the rewarded ones (getInstance), or a caller's own
 * (StarkInterstitialAd's interstitials). Each tier holds up to CACHE_SIZE valid
 * ads; expired or no longer loaded ads are dropped when the queues are read.
 */
public class RewardAdCache {
    public static final int CACHE_SIZE = 1;

    private static volatile RewardAdCache INSTANCE;

    private final EnumMap<StrategyType, LinkedList<GameBaseWrapperAd>> mCache =
            new EnumMap<StrategyType, LinkedList<GameBaseWrapperAd>>(StrategyType.class);

    public RewardAdCache() {
        for (StrategyType type : StrategyType.values()) {
            mCache.put(type, new LinkedList<GameBaseWrapperAd>());
        }
    }

    public static RewardAdCache getInstance() {
        if (INSTANCE == null) {
            synchronized (RewardAdCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RewardAdCache();
                }
            }
        }
        return INSTANCE;
    }

    public synchronized void enqueuedAd(AdType adType, StrategyType strategyType, GameBaseWrapperAd ad) {
        if (ad != null) {
            mCache.get(strategyType).add(ad);
        }
    }

    /**
     * The oldest valid ad of the tier, taken out of the cache; null when there is none.
     */
    public synchronized GameBaseWrapperAd dequeueAd(StrategyType strategyType) {
        removeInvalidAds();
        return mCache.get(strategyType).poll();
    }

    public synchronized boolean isEnoughCache(StrategyType strategyType) {
        removeInvalidAds();
        return mCache.get(strategyType).size() >= CACHE_SIZE;
    }

    public synchronized boolean isCachedValidAds() {
        removeInvalidAds();
        for (LinkedList<GameBaseWrapperAd> ads : mCache.values()) {
            if (!ads.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The sample class and placement id of every valid cached ad, both tiers, so a new load skips
     * the sources already held here.
     */
    public synchronized ArrayList<SingleAdsInfo> getCachedAdsInfo() {
        removeInvalidAds();
        ArrayList<SingleAdsInfo> infos = new ArrayList<SingleAdsInfo>();
        for (LinkedList<GameBaseWrapperAd> ads : mCache.values()) {
            for (GameBaseWrapperAd ad : ads) {
                infos.add(new SingleAdsInfo(ad.getSampleClassName(), ad.getPlacementId()));
            }
        }
        return infos;
    }

    private void removeInvalidAds() {
        for (LinkedList<GameBaseWrapperAd> ads : mCache.values()) {
            Iterator<GameBaseWrapperAd> iterator = ads.iterator();
            while (iterator.hasNext()) {
                GameBaseWrapperAd ad = iterator.next();
                if (!ad.isAdLoaded() || ad.isExpired()) {
                    iterator.remove();
                    ad.destroy();
                }
            }
        }
    }
}
