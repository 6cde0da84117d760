package org.galvalor.stark.game.ads.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.galvalor.stark.game.base.IRetryLoadListener;

/**
 * Retries a failed load after a growing delay. The number of retries so far is kept per ad type
 * (1000/1001 rewarded, 2000/2001 interstitial) in shared preferences; after the last delay no more
 * retries are made until a load succeeds and resets the count.
 */
public class LoadRetryStrategy {
    private static final String PREF_NAME = "stark_game_retry";
    private static final String KEY_RETRY_COUNT = "retry_count_";
    private static final long[] RETRY_DELAYS_MS = {10 * 1000L, 30 * 1000L, 60 * 1000L, 120 * 1000L, 300 * 1000L};

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A retry still waiting is replaced, so one loader has at most one pending retry.
     */
    public void startRetryLoad(Context context, int adType, final IRetryLoadListener listener) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int count = sp.getInt(KEY_RETRY_COUNT + adType, 0);
        if (count >= RETRY_DELAYS_MS.length) {
            return;
        }
        sp.edit().putInt(KEY_RETRY_COUNT + adType, count + 1).apply();

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.retryLoad();
                }
            }
        }, RETRY_DELAYS_MS[count]);
    }

    public void resetConfigAfterLoadSuccess(Context context, int adType) {
        handler.removeCallbacksAndMessages(null);
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .remove(KEY_RETRY_COUNT + adType).apply();
    }
}
