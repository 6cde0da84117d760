package org.galvalor.stark.openapi;

/**
 * Set on whichever ad fills an interstitial slot: a native one hears impressions and clicks, an
 * interstitial one closes too.
 */
public interface InterstitialWrapperEventListener extends InterstitialEventListener, NativeEventListener {
}
