/*
 * Turns ad events into numbered statistic events: load, fill, show, click, close, reward, and the
 * dispatcher-level load and show. Per-ad events share a Bundle from adBundle holding the mediation
 * source and ad type as text, plus strategy and load type only when given; the short overloads
 * pass null for both. Dispatcher events use dispatchBundle with the SDK type instead. Every event
 * ends in log, which hands it to GameStatisticLogger.logEvent.
 */
package org.galvalor.stark.game.logger;

import android.os.Bundle;

import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.LoadType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.common.StrategyType;
import org.galvalor.stark.game.common.StarkGameConfig;

/**
 * The game's ad events. Each builds a Bundle and goes through GameStatisticLogger. The Stark
 * loaders also give the tier (strategy) and the load type; the other SDKs leave them out.
 */
public class GameAlexLogger {
    /**
     * Event ids sent as the evtId; each public method uses exactly one of them.
     */
    public static final int EVENT_AD_LOAD = 84043010;
    public static final int EVENT_AD_FILL = 84043011;
    public static final int EVENT_AD_SHOW = 84043012;
    public static final int EVENT_AD_CLICK = 84043013;
    public static final int EVENT_AD_CLOSE = 84043014;
    public static final int EVENT_AD_REWARD = 84043015;
    public static final int EVENT_DISPATCH_LOAD = 84043016;
    public static final int EVENT_DISPATCH_SHOW = 84043017;

    /**
     * The key suffix matches the type stored under that key: _s for strings, _b for the filled
     * boolean, _l for the take time.
     */
    public static final String KEY_SOURCE = "source_s";
    public static final String KEY_AD_TYPE = "ad_type_s";
    public static final String KEY_STRATEGY = "strategy_s";
    public static final String KEY_LOAD_TYPE = "load_type_s";
    public static final String KEY_RESULT_CODE = "result_code_s";
    public static final String KEY_FILLED = "filled_b";
    public static final String KEY_TAKE_TIME = "take_time_l";
    public static final String KEY_SDK_TYPE = "sdk_type_s";

    public static void logAdLoad(MediationSource source, AdType adType) {
        log(EVENT_AD_LOAD, adBundle(null, null, source, adType));
    }

    public static void logAdLoad(StrategyType strategyType, LoadType loadType, MediationSource source, AdType adType) {
        log(EVENT_AD_LOAD, adBundle(strategyType, loadType, source, adType));
    }

    /**
     * The code is AdErrorCode's, or the SDK's error message; "200" (AD_LOAD_SUCCESS_CODE) is a
     * fill. takeTime is in milliseconds.
     */
    public static void logAdFill(MediationSource source, AdType adType, String code, long takeTime) {
        // Passes null for tier and load type, so the bundle carries neither key.
        logAdFill(null, null, source, adType, code, takeTime);
    }

    public static void logAdFill(StrategyType strategyType, LoadType loadType, MediationSource source, AdType adType,
                                 String code, long takeTime) {
        Bundle bundle = adBundle(strategyType, loadType, source, adType);
        bundle.putString(KEY_RESULT_CODE, code);
        // The filled flag is derived from the code, not passed in: code "200" gives true, any
        // other code gives false, and a null code also gives false because equals is called on the
        // constant. Example: logAdFill(STARK, REWARD, "200", 850) stores result_code_s "200",
        // filled_b true and take_time_l 850.
        bundle.putBoolean(KEY_FILLED, StarkGameConfig.AD_LOAD_SUCCESS_CODE.equals(code));
        bundle.putLong(KEY_TAKE_TIME, takeTime);
        log(EVENT_AD_FILL, bundle);
    }

    public static void logAdShow(MediationSource source, AdType adType) {
        log(EVENT_AD_SHOW, adBundle(null, null, source, adType));
    }

    public static void logAdShow(StrategyType strategyType, LoadType loadType, MediationSource source, AdType adType) {
        log(EVENT_AD_SHOW, adBundle(strategyType, loadType, source, adType));
    }

    public static void logAdClick(MediationSource source, AdType adType) {
        log(EVENT_AD_CLICK, adBundle(null, null, source, adType));
    }

    public static void logAdClick(StrategyType strategyType, LoadType loadType, MediationSource source, AdType adType) {
        log(EVENT_AD_CLICK, adBundle(strategyType, loadType, source, adType));
    }

    public static void logAdClose(MediationSource source, AdType adType) {
        log(EVENT_AD_CLOSE, adBundle(null, null, source, adType));
    }

    public static void logAdClose(StrategyType strategyType, LoadType loadType, MediationSource source, AdType adType) {
        log(EVENT_AD_CLOSE, adBundle(strategyType, loadType, source, adType));
    }

    public static void logAdReward(MediationSource source, AdType adType) {
        log(EVENT_AD_REWARD, adBundle(null, null, source, adType));
    }

    public static void logAdReward(StrategyType strategyType, LoadType loadType, MediationSource source, AdType adType) {
        log(EVENT_AD_REWARD, adBundle(strategyType, loadType, source, adType));
    }

    /**
     * sdkType is the SDK type from StarkAdCloudProp (1 Stark, 2 IronSource, 3 MoPub).
     */
    public static void logDispatchLoad(String sdkType, AdType adType) {
        log(EVENT_DISPATCH_LOAD, dispatchBundle(sdkType, adType));
    }

    public static void logDispatchShow(String sdkType, AdType adType) {
        log(EVENT_DISPATCH_SHOW, dispatchBundle(sdkType, adType));
    }

    private static Bundle adBundle(StrategyType strategyType, LoadType loadType, MediationSource source, AdType adType) {
        Bundle bundle = new Bundle();
        // String.valueOf turns a null source or ad type into the text "null" instead of failing; a
        // null strategy or load type is left out entirely.
        bundle.putString(KEY_SOURCE, String.valueOf(source));
        bundle.putString(KEY_AD_TYPE, String.valueOf(adType));
        if (strategyType != null) {
            bundle.putString(KEY_STRATEGY, strategyType.name());
        }
        if (loadType != null) {
            bundle.putString(KEY_LOAD_TYPE, loadType.name());
        }
        return bundle;
    }

    private static Bundle dispatchBundle(String sdkType, AdType adType) {
        Bundle bundle = new Bundle();
        // Stored exactly as given. The dispatchers pass the integer from getSelectSDKStratergy as
        // text, for example "1" when the Stark strategy is active.
        bundle.putString(KEY_SDK_TYPE, sdkType);
        bundle.putString(KEY_AD_TYPE, String.valueOf(adType));
        return bundle;
    }

    private static void log(int eventId, Bundle bundle) {
        GameStatisticLogger.logEvent(eventId, bundle);
    }
}
