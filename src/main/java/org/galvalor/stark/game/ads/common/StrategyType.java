package org.galvalor.stark.game.ads.common;

/**
 * The two tiers of the Stark rewarded and interstitial loaders. A HIGH ad is shown before a LOW one.
 */
public enum StrategyType {
    HIGH,
    LOW
}
