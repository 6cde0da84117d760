/*
 * Fetches the application's meta-data bundle through PackageManager and turns one entry into a
 * string, with an empty string as the fallback.
 */
package org.galvalor.stark.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the host app's manifest meta-data.
 */
public class AppUtils {
    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            // Any lookup failure yields null, which getMetaDataString treats like an absent key.
            return null;
        }
    }

    public static String getMetaDataString(Context context, String key) {
        Bundle metaData = getMetaData(context);
        Object value = metaData != null ? metaData.get(key) : null;
        // Non-string values are stringified, e.g. an integer 5 becomes "5"; a missing bundle or
        // key gives "".
        return value != null ? String.valueOf(value) : "";
    }
}
