// Stand-in for the display.io SDK, not the real SDK: told when a provider has loaded its ad.
package io.display.sdk.listeners;

import io.display.sdk.ads.Ad;

public interface AdLoadListener {
    void onLoaded(Ad ad);

    void onFailedToLoad();
}
