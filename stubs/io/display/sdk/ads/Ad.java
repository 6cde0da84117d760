// Stand-in for the display.io SDK, not the real SDK: a loaded interstitial; showing it reports it
// shown and then closed, on the main looper.
package io.display.sdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.display.sdk.listeners.AdEventListener;

public class Ad {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdEventListener mEventListener;

    public boolean isInterstitial() {
        return true;
    }

    public void setEventListener(AdEventListener listener) {
        mEventListener = listener;
    }

    public void showAd(Context context) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEventListener != null) {
                    mEventListener.onShown(Ad.this);
                    mEventListener.onClosed(Ad.this);
                }
            }
        });
    }
}
