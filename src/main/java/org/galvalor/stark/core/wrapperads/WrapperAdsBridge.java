/*
 * Keeps at most one wrapper per position id in a static HashMap guarded by the class lock.
 */
package org.galvalor.stark.core.wrapperads;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a wrapper to InterstitialAdActivity by its ad position id.
 */
public class WrapperAdsBridge {

    /**
     * put replaces any wrapper already stored for the id, get returns null for an unknown id, and
     * an entry stays until clear is called for it.
     */
    private static final Map<String, BaseStaticaAdsWrapper> wrappers = new HashMap<>();

    public static synchronized void put(String positionId, BaseStaticaAdsWrapper wrapper) {
        wrappers.put(positionId, wrapper);
    }

    public static synchronized BaseStaticaAdsWrapper get(String positionId) {
        return wrappers.get(positionId);
    }

    public static synchronized void clear(String positionId) {
        wrappers.remove(positionId);
    }
}
