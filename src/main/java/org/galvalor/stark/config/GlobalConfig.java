/*
 * Reads tunable settings for ad sources and placements from the stark_global.prop config and hands
 * them out through a lazily created, process-wide singleton. Most getters pass a default to the
 * inherited typed lookups and replace out-of-range results with that default. reload swaps in a
 * fresh instance.
 */
package org.galvalor.stark.config;

import android.content.Context;
import android.text.TextUtils;

import ms.cm.BasePropConfig;

public class GlobalConfig extends BasePropConfig {
    public static final String TAG = "GlobalConfig";

    public static final String REMOTE_CONFIG_NAME = "stark_global.prop";
    public static final boolean DEBUG = false;

    public static final String DEFAULT_ID = "test_001";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile GlobalConfig INSTANCE;

    private GlobalConfig(Context context) {
        super(context, REMOTE_CONFIG_NAME);
    }

    public static GlobalConfig getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (GlobalConfig.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GlobalConfig(
                            context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Replaces the singleton unconditionally; callers that kept the old reference go on reading
     * its values.
     */
    public static void reload(Context context) {
        synchronized (GlobalConfig.class) {
            INSTANCE = new GlobalConfig(
                    context.getApplicationContext());
        }
    }

    /**
     * Keys are prefixed with the source name, so source "abc" reads "abc.expired.t.minutes". Zero
     * or negative values fall back to 45, and the two getters below do the same with 30 and 15.
     */
    public long getSourceExpriedTimeMinute(String source) {
        long time = getLong(source + ".expired.t.minutes", 45);
        return time > 0 ? time : 45;
    }


    public long getSourceRequestTimeoutSecond(String source) {
        long time = getLong(source + ".source.t.second", 30);
        return time > 0 ? time : 30;
    }

    public long getBestWaitingTimeSecond(String source) {
        long time = getLong(source + ".bst.t.second", 15);
        return time > 0 ? time : 15;
    }


    public boolean isAdvancedStrategyOn() {
        return getInt("is.s.on", 1) > 0;
    }


    /**
     * Unlike the per-source times, zero is accepted here; only a negative value falls back to
     * 3000.
     */
    public int getAdStrategyTimeoutMs() {
        int timeoutMs = getInt("ad.s.out.ms", 3000);
        return timeoutMs >= 0 ? timeoutMs : 3000;
    }

    public int getOfferCollectUploadCount() {
        return getInt("offer.c.u.count", 10);
    }

    public boolean isOfferCollectEnable() {
        return getInt("offer.c.e", 1) == 1;
    }

    public int getOfferCollectUploadIntervalMinutes() {
        return getInt("offer.c.u.interval.m", 60);
    }

    public String getOfferCollectURL() {
        return get("offer.c.url", "");
    }

    public boolean isPositionOpen(final String placementId) {
        // A stored 1 opens the placement, and every other configured value, including 0, closes
        // it.
        int openState = getInt(placementId, -1);
        if (openState == -1) {
            // unconfigured positions are open, except the default test id
            return !TextUtils.equals(DEFAULT_ID, placementId);
        } else if (openState == 1) {
            return true;
        } else {
            return false;
        }
    }
}
