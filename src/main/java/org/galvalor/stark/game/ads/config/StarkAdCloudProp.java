/*
 * Holds one process-wide reader of the ad prop file and turns its keys into typed switches and
 * strings. getInstance builds the reader lazily from an application context, reload swaps in a
 * fresh one, and each getter asks the BasePropConfig parent for a key along with the fallback
 * written in the call. Switch getters treat only the value 1 as on, so 0, 2 or any other number
 * turns that feature off.
 */
package org.galvalor.stark.game.ads.config;

import android.content.Context;

import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.core.MediationFactory;

import ms.cm.BasePropConfig;

/**
 * The game's switches, position ids and default strategies, read from "stark_game_ad.prop"
 * (defaults shipped in assets; an update in the files dir wins). The values below stand where a
 * key is missing.
 */
public class StarkAdCloudProp extends BasePropConfig {
    public static final String TAG = "StarkAdCloudProp";
    public static final boolean DEBUG = false;

    public static final String REMOTE_CONFIG_NAME = "stark_game_ad.prop";

    private static StarkAdCloudProp INSTANCE;

    private StarkAdCloudProp(Context context) {
        super(context, REMOTE_CONFIG_NAME);
    }

    /**
     * If nothing has created the instance yet and StarkContext.sContext is still null, this throws
     * a NullPointerException in getApplicationContext.
     */
    public static StarkAdCloudProp getInstance() {
        return getInstance(StarkContext.sContext);
    }

    /**
     * The context of the first creating caller is the one used; contexts passed on later calls are
     * ignored until reload builds a new instance.
     */
    public static StarkAdCloudProp getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (StarkAdCloudProp.class) {
                if (INSTANCE == null) {
                    // Only the application context is kept, so the long-lived singleton never
                    // holds an activity.
                    INSTANCE = new StarkAdCloudProp(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Reads the file again. References obtained earlier keep their old values.
     */
    public static void reload(Context context) {
        synchronized (StarkAdCloudProp.class) {
            // The swap takes the same lock as first creation, so a getInstance that is racing
            // cannot overwrite the freshly read instance once it sees a non-null value inside the
            // lock.
            INSTANCE = new StarkAdCloudProp(context.getApplicationContext());
        }
    }

    /**
     * 1 Stark, 2 IronSource, 3 MoPub (MediationFactory).
     */
    public int getSelectSDKStratergy() {
        // With no sdk.type key the Stark adapter is selected; XalServiceHelper compares this value
        // across reloads to detect a switch.
        return getInt("sdk.type", MediationFactory.MEDIATION_TYPE_STARK);
    }

    public boolean isGameAdEnable() {
        // Master switch: RewardedDispatcher checks it before reward.e, and NativeDispatcher checks
        // only this one.
        return getInt("game.ad.e", 1) == 1;
    }

    public boolean isRewardAdEnable() {
        return getInt("reward.e", 1) == 1;
    }

    public boolean isInterstitialAdEnable() {
        return getInt("inter.e", 1) == 1;
    }

    public boolean isBannerAdEnable() {
        return getInt("banner.e", 1) == 1;
    }

    public boolean isRewardHighAdEnable() {
        // Tier switches for the HIGH and LOW Stark loaders, on by default like every other switch
        // here.
        return getInt("reward.high.e", 1) == 1;
    }

    public boolean isRewardLowAdEnable() {
        return getInt("reward.low.e", 1) == 1;
    }

    public String getRewardHighAdPositionId() {
        return get("reward.high.pid", "");
    }

    public String getRewardLowAdPositionId() {
        return get("reward.low.pid", "");
    }

    public String getRewardHighAdStratrgy() {
        return get("reward.high.strategy", "");
    }

    public String getRewardLowAdStratrgy() {
        return get("reward.low.strategy", "");
    }

    public boolean isInterstitialHighAdEnable() {
        return getInt("inter.high.e", 1) == 1;
    }

    public boolean isInterstitialLowAdEnable() {
        return getInt("inter.low.e", 1) == 1;
    }

    public String getInterstitialHighAdPositionId() {
        return get("inter.high.pid", "");
    }

    public String getInterstitialLowAdPositionId() {
        return get("inter.low.pid", "");
    }

    public String getInterstitialHighAdStratrgy() {
        return get("inter.high.strategy", "");
    }

    public String getInterstitialLowAdStratrgy() {
        return get("inter.low.strategy", "");
    }

    public String getBannerAdPositionId() {
        return get("banner.pid", "");
    }

    public String getBannerAdStratrgy() {
        return get("banner.strategy", "");
    }

    public String getNativeAdPositionId() {
        return get("native.pid", "");
    }

    public String getNativeAdStratrgy() {
        return get("native.strategy", "");
    }
}
