// Stand-in for the display.io SDK, not the real SDK: what happens to an ad while it is shown.
package io.display.sdk.listeners;

import io.display.sdk.ads.Ad;

public interface AdEventListener {
    void onShown(Ad ad);

    void onFailedToShow(Ad ad);

    void onClicked(Ad ad);

    void onClosed(Ad ad);

    void onAdCompleted(Ad ad);
}
