/*
 * Turns the host's consent broadcast into a personalised-ads setting. Register after construction
 * to start listening and unregister to stop; the receiver is held by the application context.
 */
package org.galvalor.stark.consent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import org.galvalor.stark.openapi.StarkConsentSupport;

/**
 * Listens for the host's consent broadcast (action ACTION_CONSENT, boolean extra
 * EXTRA_PERSONALIZED) and applies it through StarkConsentSupport.setPersonalizedAdEnable.
 */
public class StarkConsentHelper {
    public static final String ACTION_CONSENT = "org.galvalor.stark.action.CONSENT";
    public static final String EXTRA_PERSONALIZED = "personalized";

    private final Context context;

    private final BroadcastReceiver consentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the extra are ignored, so they never reset the setting; a
            // non-boolean extra reads as false.
            if (intent.hasExtra(EXTRA_PERSONALIZED)) {
                StarkConsentSupport.setPersonalizedAdEnable(context, intent.getBooleanExtra(EXTRA_PERSONALIZED, false));
            }
        }
    };

    public StarkConsentHelper(Context context) {
        // The application context is kept so the registration is not tied to an activity's
        // lifetime.
        this.context = context.getApplicationContext();
    }

    public void registerConsentBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(ACTION_CONSENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the export flag can be given; RECEIVER_NOT_EXPORTED keeps other apps'
            // broadcasts out.
            context.registerReceiver(consentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(consentReceiver, filter);
        }
    }

    public void unregisterConsentBroadcastReceiver() {
        // IllegalArgumentException means the receiver was not registered, so unregistering twice
        // or before registering does nothing.
        try {
            context.unregisterReceiver(consentReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
