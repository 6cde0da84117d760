/*
 * A single static listener gates loads; setting it replaces any earlier one.
 */
package org.galvalor.stark.common;

import org.galvalor.stark.openapi.IAllowLoaderAdListener;

/**
 * Holds the host's IAllowLoaderAdListener; every load asks it first.
 */
public class StarkControl {
    private static IAllowLoaderAdListener sAllowLoaderAdListener;

    public static void setAllowLoaderAdListener(IAllowLoaderAdListener listener) {
        sAllowLoaderAdListener = listener;
    }

    public static boolean isAllowLoaderAd(String unitId, String adPositionId) {
        // With no listener set, every load is allowed; otherwise the host's answer for the unit
        // and position decides.
        return sAllowLoaderAdListener == null || sAllowLoaderAdListener.isAllowLoaderAd(unitId, adPositionId);
    }
}
