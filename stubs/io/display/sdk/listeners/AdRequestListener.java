// Stand-in for the display.io SDK, not the real SDK: told what an ad request got.
package io.display.sdk.listeners;

import io.display.sdk.AdProvider;

public interface AdRequestListener {
    void onAdReceived(AdProvider adProvider);

    void onNoAds();
}
