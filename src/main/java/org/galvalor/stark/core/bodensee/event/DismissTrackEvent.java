/*
 * Builds the dismiss event: setAdInfo stamps the close time on the ad's parameter, then copies its
 * request values, the ad id and the take time.
 */
package org.galvalor.stark.core.bodensee.event;

import org.galvalor.stark.core.BaseAdParameter;

/**
 * Dismiss event (50476405); take_time runs from impression to close.
 */
public class DismissTrackEvent extends BaseTrackEvent<DismissTrackEvent> {
    public static final int EVENT_ID = 50476405;

    public DismissTrackEvent(String trackKey) {
        super(EVENT_ID, trackKey);
    }

    public DismissTrackEvent setAdInfo(BaseAdParameter p, String adId) {
        // This is set first so that the take time read below runs up to now.
        p.mAdCloseTime = System.currentTimeMillis();
        putParameter(p);
        bundle.putString("ad_id", adId);
        bundle.putLong("take_time", p.getAdCloseTakeTime());
        return this;
    }
}
