package org.galvalor.stark.game.ads.banner;

import org.galvalor.stark.openapi.NativeAd;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Loaded banner ads (native ads shown as a banner), oldest first, up to CACHE_SIZE valid ones.
 * Expired ads are dropped when the cache is read.
 */
public class BannerAdCache {
    public static final int CACHE_SIZE = 1;

    private static volatile BannerAdCache INSTANCE;

    private final LinkedList<NativeAd> mCache = new LinkedList<NativeAd>();

    public static BannerAdCache getInstance() {
        if (INSTANCE == null) {
            synchronized (BannerAdCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BannerAdCache();
                }
            }
        }
        return INSTANCE;
    }

    public synchronized void enqueueBanneredAd(NativeAd nativeAd) {
        mCache.add(nativeAd);
    }

    /**
     * The oldest valid ad, taken out of the cache; null when there is none.
     */
    public synchronized NativeAd dequeueBannerAd() {
        removeExpiredAds();
        return mCache.poll();
    }

    public synchronized boolean isCachedValidAds() {
        removeExpiredAds();
        return !mCache.isEmpty();
    }

    public synchronized boolean isEnoughCache() {
        removeExpiredAds();
        return mCache.size() >= CACHE_SIZE;
    }

    private void removeExpiredAds() {
        Iterator<NativeAd> iterator = mCache.iterator();
        while (iterator.hasNext()) {
            NativeAd ad = iterator.next();
            if (ad.isExpired()) {
                iterator.remove();
                ad.destroy();
            }
        }
    }
}
