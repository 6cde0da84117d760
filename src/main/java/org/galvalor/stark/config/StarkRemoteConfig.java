/*
 * Converts per-source GlobalConfig settings, kept in minutes or seconds, to milliseconds; each
 * call fetches the GlobalConfig for the SDK context.
 */
package org.galvalor.stark.config;

import org.galvalor.stark.core.StarkGlobalParameter;

/**
 * Expiry, timeout and best-waiting times in milliseconds, from GlobalConfig.
 */
public class StarkRemoteConfig {

    private static GlobalConfig config() {
        return GlobalConfig.getInstance(StarkGlobalParameter.getStarkContext());
    }

    public static long getSourceExpriedTime(String source) {
        // E.g. 30 minutes becomes 1,800,000 ms.
        return config().getSourceExpriedTimeMinute(source) * 60 * 1000;
    }

    public static long getSourceRequestTimeout(String source) {
        // E.g. 15 seconds becomes 15,000 ms.
        return config().getSourceRequestTimeoutSecond(source) * 1000;
    }

    public static long getBestWaitingTime(String source) {
        return config().getBestWaitingTimeSecond(source) * 1000;
    }
}
