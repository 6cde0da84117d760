/*
 * Callbacks for an interstitial's impression, click and close.
 */
package org.galvalor.stark.openapi;

public interface InterstitialEventListener {
    void onAdImpressed();

    void onAdClicked();

    void onAdClosed();
}
