package org.galvalor.stark.core.cache;

import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

/**
 * The one cache of loaded ads, shared by every loader and by late fills.
 */
public class AdCacheManager {
    private static final AdCache<BaseStaticaAdsWrapper> INSTANCE = new AdCache<>();

    public static AdCache<BaseStaticaAdsWrapper> getInstance() {
        return INSTANCE;
    }
}
