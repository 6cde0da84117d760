// Stand-in for the display.io SDK, not the real SDK: the SDK singleton; init finishes on the main
// looper and placements are handed out once it has.
package io.display.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.listeners.SdkInitListener;

public class Controller {
    private static Controller sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Placement> mPlacements = new HashMap<>();
    private SdkInitListener mSdkInitListener;
    private boolean mInitialized;

    public static synchronized Controller getInstance() {
        if (sInstance == null) {
            sInstance = new Controller();
        }
        return sInstance;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void setSdkInitListener(SdkInitListener listener) {
        mSdkInitListener = listener;
    }

    public void init(Activity activity, String appId) {
        // Init here ignores the activity and app id and never calls onInitError; the real SDK sets
        // itself up for the app id and can report a failed init through onInitError.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mInitialized = true;
                if (mSdkInitListener != null) {
                    mSdkInitListener.onInit();
                }
            }
        });
    }

    public Placement getPlacement(String placementId) throws DioSdkException {
        if (!mInitialized) {
            throw new DioSdkException("Controller is not initialized");
        }
        Placement placement = mPlacements.get(placementId);
        if (placement == null) {
            placement = new Placement(placementId);
            mPlacements.put(placementId, placement);
        }
        return placement;
    }

    public void onDestroy() {
        mPlacements.clear();
        mInitialized = false;
    }
}
