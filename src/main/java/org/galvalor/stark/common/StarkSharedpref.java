/*
 * Reads and writes long values in one preference file named stark_sharedpref through SharedPref.
 */
package org.galvalor.stark.common;

import org.homeplanet.sharedpref.SharedPref;
import org.galvalor.stark.core.StarkGlobalParameter;

/**
 * The SDK's own preferences, in the application context kept by StarkSdk.init.
 */
public class StarkSharedpref {
    private static final String NAME = "stark_sharedpref";

    public static long getLong(String key, long defValue) {
        // Call after StarkSdk.init; before it, the context passed along is null.
        return SharedPref.getLong(StarkGlobalParameter.getStarkContext(), NAME, key, defValue);
    }

    public static void setLong(String key, long value) {
        SharedPref.setLong(StarkGlobalParameter.getStarkContext(), NAME, key, value);
    }
}
