/*
 * Throttles AdMob loads, including across app restarts. isOverLoadIntervalLimit compares the time
 * since the last stamped load with the configured limit. setSourceLoadTime stamps the current time
 * both in memory and in StarkSharedpref. The reward adapter checks before each request and stamps
 * after sending it.
 */
package org.galvalor.stark.admob.adapter;

import org.galvalor.stark.common.StarkSharedpref;

public class AdmobSourceHelper {

    private static final String KEY_SP_ADMOB_SOURCE_LAST_LOAD_TIME = "sp_admob_last_load_time";

    /**
     * With no config, or with a limit of zero or less, loads are never throttled.
     */
    private static IAdmobSourceConfig sAdmobSourceConfig;

    public static void setsAdmobSourceConfig(IAdmobSourceConfig config) {
        sAdmobSourceConfig = config;
    }

    private static long sLastLoadTime;

    /**
     * Returns true when a load is allowed. The limit is in seconds, so 60 becomes 60000 ms, and a
     * check 45000 ms after the last load returns false.
     */
    public static boolean isOverLoadIntervalLimit() {
        if (sAdmobSourceConfig != null) {
            long loadIntervalLimitTimeMs = sAdmobSourceConfig.getLoadIntervalLimitTime() * 1000;
            if (loadIntervalLimitTimeMs > 0) {
                long loadTime = sLastLoadTime;
                // Zero means the time has not been read in this process, so the persisted value is
                // loaded once; if none was stored, the interval equals the current epoch time and
                // passes.
                if (loadTime == 0) {
                    loadTime = StarkSharedpref.getLong(KEY_SP_ADMOB_SOURCE_LAST_LOAD_TIME, 0);
                    sLastLoadTime = loadTime;
                }
                long lastLoadInterval = System.currentTimeMillis() - loadTime;
                if (lastLoadInterval < loadIntervalLimitTimeMs) {
                    return false;
                }
            }
        }

        return true;
    }

    public static void setSourceLoadTime() {
        long loadTime = System.currentTimeMillis();
        StarkSharedpref.setLong(KEY_SP_ADMOB_SOURCE_LAST_LOAD_TIME, loadTime);
        sLastLoadTime = loadTime;
    }

    public interface IAdmobSourceConfig {
        long getLoadIntervalLimitTime();
    }
}
