// Stand-in for the AppLovin native API, not the real SDK: loads on the main looper, an ad made
// from the placement id, or ERROR_NO_FILL for "nofill..." placements. Its icon and banner are
// small solid images that it writes into the app's cache dir.
package com.applovin.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.applovin.api.entity.AppLovinAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppLovinHelper {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface AdCallback {
        void onAdLoaded(AppLovinAd appLovinAd);

        void onAdFailed(AdError adError);
    }

    public void loadAd(final Context context, final String placementId, final AdCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (placementId.startsWith("nofill")) {
                    callback.onAdFailed(new AdError(AdError.ERROR_NO_FILL, "No fill"));
                    return;
                }
                callback.onAdLoaded(new AppLovinAd("Title " + placementId, "Text " + placementId, "Install",
                        image(context, placementId + "-icon.png", Color.rgb(0x43, 0xA0, 0x47)),
                        image(context, placementId + "-banner.png", Color.rgb(0x1E, 0x88, 0xE5)),
                        "http://127.0.0.1/click/" + placementId));
            }
        });
    }

    private static String image(Context context, String name, int color) {
        File file = new File(context.getCacheDir(), "applovin-" + name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return "file://" + file.getAbsolutePath();
    }
}
