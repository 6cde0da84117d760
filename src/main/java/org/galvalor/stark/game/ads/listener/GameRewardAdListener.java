/*
 * Receives display events for a rewarded ad, plus the reward grant.
 */
package org.galvalor.stark.game.ads.listener;

public interface GameRewardAdListener {
    void onAdImpressed();

    void onAdClicked();

    void onAdClosed();

    void onRewarded();
}
