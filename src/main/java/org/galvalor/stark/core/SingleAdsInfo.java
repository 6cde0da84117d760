package org.galvalor.stark.core;

/**
 * One ad source already held somewhere (a cache), so loaders can skip loading it again.
 */
public class SingleAdsInfo {
    private String sampleClassName;
    private String placementId;

    public SingleAdsInfo(String sampleClassName, String placementId) {
        this.sampleClassName = sampleClassName;
        this.placementId = placementId;
    }

    public String getSampleClassName() {
        return sampleClassName;
    }

    public String getPlacementId() {
        return placementId;
    }
}
