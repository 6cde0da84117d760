/*
 * Builds the reward event: setAdInfo stamps the reward time on the ad's parameter, then copies its
 * request values, the ad id and the take time.
 */
package org.galvalor.stark.core.bodensee.event;

import org.galvalor.stark.core.BaseAdParameter;

/**
 * Reward event (50475125); take_time runs from impression to reward.
 */
public class RewardTrackEvent extends BaseTrackEvent<RewardTrackEvent> {
    public static final int EVENT_ID = 50475125;

    public RewardTrackEvent(String trackKey) {
        super(EVENT_ID, trackKey);
    }

    public RewardTrackEvent setAdInfo(BaseAdParameter p, String adId) {
        // This is set first so that the take time read below runs up to now.
        p.mAdRewardTime = System.currentTimeMillis();
        putParameter(p);
        bundle.putString("ad_id", adId);
        bundle.putLong("take_time", p.getAdRewardTakeTime());
        return this;
    }
}
