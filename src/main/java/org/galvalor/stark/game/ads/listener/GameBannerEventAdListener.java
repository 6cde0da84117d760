package org.galvalor.stark.game.ads.listener;

/**
 * Impressions and clicks of a banner or native ad shown by the game layer.
 */
public interface GameBannerEventAdListener {
    void onAdImpressed();

    void onAdClicked();
}
