package org.galvalor.stark.game.ads.common;

/**
 * The ad formats of the game layer, as they appear in the game events.
 */
public enum AdType {
    REWARD,
    INTERSTITIAL,
    BANNER,
    NATIVE
}
