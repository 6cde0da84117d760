// Stand-in for Facebook Audience Network, not the real SDK: what every ad the adapters hand
// around has in common.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();

    boolean isAdInvalidated();
}
