/*
 * Maps a StrategyType to the unit id, position id, default strategy and on/off switch used to load
 * rewarded or interstitial ads. HIGH takes the high values; every other type, null included, takes
 * the low ones, since each getter compares only against HIGH.
 */
package org.galvalor.stark.game.ads.common;

import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.common.StarkGameConfig;

/**
 * The load parameters of each tier: unit ids from StarkGameConfig, position ids, default
 * strategies and switches from StarkAdCloudProp.
 */
public class AdParamUnit {

    /**
     * Unit ids are fixed StarkGameConfig constants, unlike the other values, which can change at
     * runtime.
     */
    public static String getRewardUnitId(StrategyType type) {
        return type == StrategyType.HIGH ? StarkGameConfig.TRADE_UNIT_ID_COMMON_REWARD_AD_HIGH
                : StarkGameConfig.TRADE_UNIT_ID_COMMON_REWARD_AD;
    }

    public static String getRewardAdPositionId(StrategyType type) {
        // StarkAdCloudProp is read on every call, so a changed cloud value applies from the next
        // load on.
        StarkAdCloudProp prop = StarkAdCloudProp.getInstance();
        return type == StrategyType.HIGH ? prop.getRewardHighAdPositionId() : prop.getRewardLowAdPositionId();
    }

    public static String getRewardAdDefaultStrategy(StrategyType type) {
        StarkAdCloudProp prop = StarkAdCloudProp.getInstance();
        return type == StrategyType.HIGH ? prop.getRewardHighAdStratrgy() : prop.getRewardLowAdStratrgy();
    }

    public static boolean getRewardAdEnable(StrategyType type) {
        StarkAdCloudProp prop = StarkAdCloudProp.getInstance();
        return type == StrategyType.HIGH ? prop.isRewardHighAdEnable() : prop.isRewardLowAdEnable();
    }

    public static String getInterstitialUnitId(StrategyType type) {
        return type == StrategyType.HIGH ? StarkGameConfig.TRADE_UNIT_ID_COMMON_INTER_AD_HIGH
                : StarkGameConfig.TRADE_UNIT_ID_COMMON_INTER_AD;
    }

    public static String getInterstitialAdPositionId(StrategyType type) {
        StarkAdCloudProp prop = StarkAdCloudProp.getInstance();
        return type == StrategyType.HIGH ? prop.getInterstitialHighAdPositionId() : prop.getInterstitialLowAdPositionId();
    }

    /**
     * For the LOW tier, StarkInterstitialAd also reads the HIGH strategy here to remove its
     * sources from the LOW one.
     */
    public static String getInterstitialAdDefaultStrategy(StrategyType type) {
        StarkAdCloudProp prop = StarkAdCloudProp.getInstance();
        return type == StrategyType.HIGH ? prop.getInterstitialHighAdStratrgy() : prop.getInterstitialLowAdStratrgy();
    }

    /**
     * Checked by StarkInterstitialAd before every load, so switching a tier off also stops its
     * pending retries from loading.
     */
    public static boolean getInterstitialAdEnable(StrategyType type) {
        StarkAdCloudProp prop = StarkAdCloudProp.getInstance();
        return type == StrategyType.HIGH ? prop.isInterstitialHighAdEnable() : prop.isInterstitialLowAdEnable();
    }

}
