// Stand-in for the maker's shared-preference library (org.homeplanet), not the real library:
// values kept in the app's SharedPreferences under the given file name.
package org.homeplanet.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    private static SharedPreferences prefs(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String prefName, String key, boolean defValue) {
        return prefs(context, prefName).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String prefName, String key, boolean value) {
        prefs(context, prefName).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String prefName, String key, long defValue) {
        return prefs(context, prefName).getLong(key, defValue);
    }

    public static void setLong(Context context, String prefName, String key, long value) {
        prefs(context, prefName).edit().putLong(key, value).apply();
    }
}
