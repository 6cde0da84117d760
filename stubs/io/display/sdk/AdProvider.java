// Stand-in for the display.io SDK, not the real SDK: loads the received interstitial on the main
// looper.
package io.display.sdk;

import android.os.Handler;
import android.os.Looper;

import io.display.sdk.ads.Ad;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.listeners.AdLoadListener;

public class AdProvider {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdLoadListener mListener;

    AdProvider() {
    }

    public void setAdLoadListener(AdLoadListener listener) {
        mListener = listener;
    }

    public void loadAd() throws DioSdkException {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLoaded(new Ad());
                }
            }
        });
    }
}
