/*
 * Static holder filled by init and read by the getters; a second init replaces all three values.
 */
package org.galvalor.stark.core;

import android.app.Application;
import android.content.Context;

import org.galvalor.stark.openapi.StarkConfiguration;
import org.galvalor.stark.openapi.StarkParameter;

/**
 * What StarkSdk.init keeps for the whole SDK. Everything is null before init.
 */
public class StarkGlobalParameter {
    private static Context sContext;
    private static Application sApplication;
    private static StarkConfiguration sConfiguration;

    public static void init(Context context, StarkConfiguration configuration) {
        sContext = context.getApplicationContext();
        // The cast relies on the application context being the Application object; otherwise it
        // throws ClassCastException.
        sApplication = (Application) sContext;
        sConfiguration = configuration;
    }

    public static Context getStarkContext() {
        return sContext;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static StarkParameter getStarkParameter() {
        // Reads the parameter through the kept configuration on each call, so it reflects the
        // configuration object given at init.
        return sConfiguration != null ? sConfiguration.getStarkParameter() : null;
    }
}
