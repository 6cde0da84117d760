// Stand-in for the display.io SDK, not the real SDK: asks for an ad on the main looper; a
// "nofill..." placement gets onNoAds, any other gets a provider.
package io.display.sdk;

import android.os.Handler;
import android.os.Looper;

import io.display.sdk.listeners.AdRequestListener;

public class AdRequest {
    private final Placement mPlacement;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdRequestListener mListener;

    AdRequest(Placement placement) {
        mPlacement = placement;
    }

    public void setAdRequestListener(AdRequestListener listener) {
        mListener = listener;
    }

    public void requestAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlacement.onRequestAnswered(AdRequest.this);
                if (mListener == null) {
                    return;
                }
                if (mPlacement.getId().startsWith("nofill")) {
                    mListener.onNoAds();
                } else {
                    mListener.onAdReceived(new AdProvider());
                }
            }
        });
    }
}
