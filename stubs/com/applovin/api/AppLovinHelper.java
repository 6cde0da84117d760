// Stand-in for the AppLovin native API, not the real SDK: loads on the main looper, an ad made
// from the placement id, or ERROR_NO_FILL for "nofill..." placements.
package com.applovin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.api.entity.AppLovinAd;

public class AppLovinHelper {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface AdCallback {
        void onAdLoaded(AppLovinAd appLovinAd);

        void onAdFailed(AdError adError);
    }

    public void loadAd(Context context, final String placementId, final AdCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (placementId.startsWith("nofill")) {
                    callback.onAdFailed(new AdError(AdError.ERROR_NO_FILL, "No fill"));
                    return;
                }
                String base = "http://127.0.0.1/img/" + placementId;
                callback.onAdLoaded(new AppLovinAd("Title " + placementId, "Text " + placementId, "Install",
                        base + "/icon.png", base + "/banner.png", "http://127.0.0.1/click/" + placementId));
            }
        });
    }
}
