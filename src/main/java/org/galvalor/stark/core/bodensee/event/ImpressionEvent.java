package org.galvalor.stark.core.bodensee.event;

import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.bodensee.NativeAdTracker;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;

/**
 * Impression event (67246453); take_time runs from fill to impression.
 */
public class ImpressionEvent extends BaseTrackEvent<ImpressionEvent> {
    public static final int EVENT_ID = 67246453;

    public ImpressionEvent(String trackKey) {
        super(EVENT_ID, trackKey);
    }

    public ImpressionEvent setAdInfo(BaseAdParameter p, String adId) {
        p.mAdImpressionTime = System.currentTimeMillis();
        putParameter(p);
        bundle.putString("ad_id", adId);
        bundle.putLong("take_time", p.getAdImpressionTakeTime());
        return this;
    }

    /**
     * A native ad: its request values plus what NativeAdTracker found in it.
     */
    public ImpressionEvent setAd(BaseStaticNativeAd<?> ad) {
        NativeAdTracker.putAnalyzeData(bundle, getTrackKey());
        return setAdInfo(ad.mBaseAdParameter, ad.mAdId);
    }
}
