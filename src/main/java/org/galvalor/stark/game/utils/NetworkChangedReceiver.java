package org.galvalor.stark.game.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.galvalor.stark.game.core.InterstitialDispatcher;
import org.galvalor.stark.game.core.RewardedDispatcher;

/**
 * Registered by MediationManager for CONNECTIVITY_ACTION: when the device is connected again,
 * rewarded and interstitial ads load again. The sticky broadcast delivered on registration is
 * skipped, since MediationManager preloads both right after.
 */
public class NetworkChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        if (networkInfo != null && networkInfo.isConnected()) {
            RewardedDispatcher.getInstance().loadAd(null);
            InterstitialDispatcher.getInstance().loadAd(null);
        }
    }
}
