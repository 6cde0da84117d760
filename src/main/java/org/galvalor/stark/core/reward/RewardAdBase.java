/*
 * Adds reward delivery to the interstitial base for reward ads. notifyRewarded reports a reward
 * event when a global SDK context exists, then passes the reward term to the listener.
 */
package org.galvalor.stark.core.reward;

import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.bodensee.event.RewardTrackEvent;
import org.galvalor.stark.core.bodensee.TrackingReporter;
import org.galvalor.stark.core.interstitial.BaseInterstitialAd;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.RewardVideoEventListener;
import org.galvalor.stark.openapi.StarkAdType;

abstract class RewardAdBase extends BaseInterstitialAd<RewardVideoEventListener,RewardRequestParameter> {
    public void notifyRewarded(RewardTerm rewardTerm) {
        if (StarkGlobalParameter.getStarkContext() != null) {
            TrackingReporter.report(StarkGlobalParameter.getStarkContext(),
                    new RewardTrackEvent(mBaseAdParameter.getTrackKey())
                            .setAdInfo(mBaseAdParameter, mAdId)
                            .setAdType(StarkAdType.TYPE_REWARD));
        }
        // This is the listener field declared in BaseInterstitialAd. The reward is still delivered
        // when the report is skipped.
        if (this.mEventListener != null) {
            this.mEventListener.onRewarded(rewardTerm);
        }
    }
}
