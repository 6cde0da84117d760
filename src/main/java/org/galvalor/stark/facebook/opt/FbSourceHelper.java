package org.galvalor.stark.facebook.opt;

import org.galvalor.stark.common.StarkSharedpref;

public class FbSourceHelper {
    private static final String TAG = "Stark.FbSourceHelper";
    private static final boolean DEBUG = false;

    private static final String KEY_SP_FB_SOURCE_LAST_LOAD_TIME = "sp_fb_last_load_time";
    private static final String KEY_SP_FB_SOURCE_LOADED_TOO_FREQUENTLY_TIME = "sp_fb_loaded_too_frequently";
    private static long sLastLoadTime;
    private static IFbSourceConfig sFbSourceConfig;
    private static long sLastLoadedTooFrequentlyTime;

    public static void setsFbSourceConfig(IFbSourceConfig fbSourceConfig) {
        FbSourceHelper.sFbSourceConfig = fbSourceConfig;
    }

    public static boolean isOverLoadIntervalLimit() {
        if (sFbSourceConfig != null) {
            long loadIntervalLimitMs = sFbSourceConfig.getLoadIntervalLimitTime() * 1000;
            if (loadIntervalLimitMs > 0) {
                long lastLoadTime = sLastLoadTime;
                if (lastLoadTime == 0) {
                    lastLoadTime = StarkSharedpref.getLong(KEY_SP_FB_SOURCE_LAST_LOAD_TIME, 0);
                    sLastLoadTime = lastLoadTime;
                }
                long now = System.currentTimeMillis();
                if ((now - lastLoadTime) < loadIntervalLimitMs) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isOverTooFrequentProtection() {
        if (sFbSourceConfig != null) {
            long tooFrequentProtectionTimeMs = sFbSourceConfig.getTooFrequentProtectionTime() * 1000;
            if (tooFrequentProtectionTimeMs > 0) {
                long lastLoadedTooFrequentlyTime = sLastLoadedTooFrequentlyTime;
                if (lastLoadedTooFrequentlyTime == 0) {
                    lastLoadedTooFrequentlyTime = StarkSharedpref.getLong(KEY_SP_FB_SOURCE_LOADED_TOO_FREQUENTLY_TIME, 0);
                    sLastLoadedTooFrequentlyTime = lastLoadedTooFrequentlyTime;
                }
                long now = System.currentTimeMillis();
                if ((now - lastLoadedTooFrequentlyTime) < tooFrequentProtectionTimeMs) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void setLoadedTooFrequently() {
        long currentTimeMillis = System.currentTimeMillis();
        StarkSharedpref.setLong(KEY_SP_FB_SOURCE_LOADED_TOO_FREQUENTLY_TIME, currentTimeMillis);
        sLastLoadedTooFrequentlyTime = currentTimeMillis;
    }

    public static void setSourceLoadTime() {
        long currentTimeMillis = System.currentTimeMillis();
        StarkSharedpref.setLong(KEY_SP_FB_SOURCE_LAST_LOAD_TIME, currentTimeMillis);
        sLastLoadTime = currentTimeMillis;
    }

    public interface IFbSourceConfig {
        long getLoadIntervalLimitTime();

        long getTooFrequentProtectionTime();
    }
}
