/*
 * Reduces loaded wrappers to pairs of class name and placement id with toSingleAdsInfos;
 * containsAdSource then checks a strategy source against such a list.
 */
package org.galvalor.stark.core.strategy.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.core.SingleAdsInfo;
import org.galvalor.stark.core.strategy.model.AdSourceInfo;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;

/**
 * Tells whether a source is already held, in the position cache or in the game layer's caches.
 */
public class AdCacheTypeUtils {

    /**
     * A null list gives an empty list, so containsAdSource can always iterate the result.
     */
    public static List<SingleAdsInfo> toSingleAdsInfos(List<? extends BaseStaticaAdsWrapper> ads) {
        List<SingleAdsInfo> infos = new ArrayList<>();
        if (ads != null) {
            for (BaseStaticaAdsWrapper ad : ads) {
                infos.add(new SingleAdsInfo(ad.getSampleClassName(), ad.getPlacementId()));
            }
        }
        return infos;
    }

    /**
     * A match needs both the sample class name and the placement id to be equal; TextUtils.equals
     * counts two nulls as equal, and null entries in the list are skipped.
     */
    public static boolean containsAdSource(List<SingleAdsInfo> ads, AdSourceInfo source) {
        for (SingleAdsInfo ad : ads) {
            if (ad != null && TextUtils.equals(ad.getSampleClassName(), source.getSampleClassName())
                    && TextUtils.equals(ad.getPlacementId(), source.getPlacementId())) {
                return true;
            }
        }
        return false;
    }
}
