package org.galvalor.stark.game.ads.common;

/**
 * The SDK an ad came through, as it appears in the game events.
 */
public enum MediationSource {
    STARK,
    IRONSOURCE,
    MOPUB
}
