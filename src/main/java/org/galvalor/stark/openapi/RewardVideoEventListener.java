/*
 * Interstitial event callbacks plus one for the reward being granted.
 */
package org.galvalor.stark.openapi;

public interface RewardVideoEventListener extends InterstitialEventListener {
    void onRewarded(RewardTerm rewardTerm);
}
