package org.galvalor.stark.core.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

/**
 * Loaded ads kept by ad position id, each under its placement id. An ad that is no longer valid
 * (expired, destroyed, not loaded) is dropped whenever the cache is read.
 */
public class AdCache<T extends BaseStaticaAdsWrapper> {

    private final Map<String, List<T>> ads = new HashMap<>();

    public synchronized void putAd(String adPositionId, String placementId, T ad) {
        if (ad == null) {
            return;
        }
        validAds(adPositionId).add(ad);
    }

    /**
     * Takes out the best valid ad whose weight is at least the given weight.
     */
    public synchronized T getAd(String adPositionId, int weight) {
        T best = null;
        for (T ad : validAds(adPositionId)) {
            if (ad.getWeight() >= weight && (best == null || ad.getWeight() > best.getWeight())) {
                best = ad;
            }
        }
        if (best != null) {
            validAds(adPositionId).remove(best);
        }
        return best;
    }

    public synchronized T pollAd(String adPositionId, int weight) {
        return getAd(adPositionId, weight);
    }

    public synchronized T getBestAd(String adPositionId) {
        return getAd(adPositionId, Integer.MIN_VALUE);
    }

    public synchronized boolean hasAdOfWeight(String adPositionId, int weight) {
        for (T ad : validAds(adPositionId)) {
            if (ad.getWeight() == weight) {
                return true;
            }
        }
        return false;
    }

    public synchronized List<T> getCachedAds(String adPositionId) {
        return new ArrayList<>(validAds(adPositionId));
    }

    private List<T> validAds(String adPositionId) {
        List<T> list = ads.get(adPositionId);
        if (list == null) {
            list = new ArrayList<>();
            ads.put(adPositionId, list);
        }
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isValidAd()) {
                iterator.remove();
            }
        }
        return list;
    }
}
