package org.galvalor.stark.game.ads.nativead;

import org.galvalor.stark.openapi.NativeAd;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Loaded native ads, oldest first, up to CACHE_SIZE valid ones.
 * Expired ads are dropped when the cache is read.
 */
public class NativeAdCache {
    public static final int CACHE_SIZE = 1;

    private static volatile NativeAdCache INSTANCE;

    private final LinkedList<NativeAd> mCache = new LinkedList<NativeAd>();

    public static NativeAdCache getInstance() {
        if (INSTANCE == null) {
            synchronized (NativeAdCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NativeAdCache();
                }
            }
        }
        return INSTANCE;
    }

    public synchronized void enqueueNativedAd(NativeAd nativeAd) {
        mCache.add(nativeAd);
    }

    /**
     * The oldest valid ad, taken out of the cache; null when there is none.
     */
    public synchronized NativeAd dequeueNativeAd() {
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
