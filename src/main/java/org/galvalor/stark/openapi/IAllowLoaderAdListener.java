package org.galvalor.stark.openapi;

/**
 * Given by the host; asked before each load. Returning false fails the load with
 * AdErrorCode.LOAD_AD_NOT_ALLOWED.
 */
public interface IAllowLoaderAdListener {
    boolean isAllowLoaderAd(String unitId, String adPositionId);
}
