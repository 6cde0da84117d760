/*
 * Builds the click event by chaining: setAd or setAdInfo stamps the click time on the ad's
 * parameter and copies its request values, and setClickInfo adds what the user saw.
 */
package org.galvalor.stark.core.bodensee.event;

import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.bodensee.NativeAdTracker;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;

/**
 * Click event (67245685); take_time runs from impression to click.
 */
public class ClickEvent extends BaseTrackEvent<ClickEvent> {
    public static final int EVENT_ID = 67245685;

    public ClickEvent(String trackKey) {
        super(EVENT_ID, trackKey);
    }

    public ClickEvent setAdInfo(BaseAdParameter p, String adId) {
        // The click time is set before take_time is read below, because that value is derived from
        // this timestamp.
        p.mAdClickedTime = System.currentTimeMillis();
        putParameter(p);
        bundle.putString("ad_id", adId);
        bundle.putLong("take_time", p.getAdClickedTakeTime());
        return this;
    }

    public ClickEvent setAd(BaseStaticNativeAd<?> ad) {
        // The tracker's data for this track key goes in before the request values are added.
        NativeAdTracker.putAnalyzeData(bundle, getTrackKey());
        return setAdInfo(ad.mBaseAdParameter, ad.mAdId);
    }

    /**
     * What was clicked.
     */
    public ClickEvent setClickInfo(BaseStaticNativeAd<?> ad) {
        bundle.putString("title", ad.getTitle());
        bundle.putString("cta", ad.getCallToAction());
        bundle.putString("offer_id", ad.getOfferResourceId());
        return this;
    }
}
