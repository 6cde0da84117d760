/*
 * Receives display events for an interstitial shown through the game layer.
 */
package org.galvalor.stark.game.ads.listener;

public interface GameInterstitialAdListener {
    void onAdImpressed();

    void onAdClicked();

    void onAdClosed();
}
