package org.galvalor.stark.game.core;

import android.app.Activity;

import java.lang.ref.WeakReference;

import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.ads.nativead.NativeAdCache;
import org.galvalor.stark.game.ads.nativead.NativeAdManager;
import org.galvalor.stark.game.logger.GameAlexLogger;

/**
 * Singleton for native ads. Native ads always come through Stark, so this talks to NativeAdManager
 * directly; there is no adapter to choose or swap.
 */
public class NativeDispatcher {
    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.NativeDispatcher";
    private WeakReference<Activity> mMainActivity;
    public static NativeDispatcher instance;

    private NativeDispatcher() {
    }

    public static NativeDispatcher getInstance() {
        if (instance == null) {
            synchronized (NativeDispatcher.class) {
                if (instance == null) {
                    instance = new NativeDispatcher();
                }
            }
        }
        return instance;
    }

    public void setAdEventListener(GameBannerEventAdListener eventListener) {
        NativeAdManager.getInstance().setNativeEventListener(eventListener);
    }

    public void setAdLoaderListener(AdLoadListener adLoaderListener) {
        NativeAdManager.getInstance().setAdLoadListener(adLoaderListener);
    }

    /**
     * Loads only when the global game-ad switch is on. NativeAdManager posts the load to the main
     * looper itself.
     */
    public void loadAd() {
        boolean isGameAdEnabled = StarkAdCloudProp.getInstance().isGameAdEnable();
        if (isGameAdEnabled) {
            GameAlexLogger.logDispatchLoad(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.NATIVE);
            NativeAdManager.getInstance().loadNativeAd();
        }
    }

    /**
     * Shows over the given activity, or over the main activity when none is given.
     */
    public void showAd(Activity activity) {
        GameAlexLogger.logDispatchShow(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.NATIVE);
        Activity targetActivity = (activity == null && mMainActivity != null) ? mMainActivity.get() : activity;
        if (targetActivity != null) {
            NativeAdManager.getInstance().showNativeAd(targetActivity);
        }
    }

    public void hideNativeAd() {
        NativeAdManager.getInstance().hideAd();
    }

    public boolean isAdReady() {
        return NativeAdCache.getInstance().isCachedValidAds();
    }

    public void onMainActivityCreate(Activity activity) {
        if (mMainActivity != null) {
            mMainActivity.clear();
        }
        mMainActivity = new WeakReference<Activity>(activity);
    }

    public void onMainActivityStart(Activity activity) {
    }

    public void onMainActivityResume(Activity activity) {
    }

    public void onMainActivityPause(Activity activity) {
    }

    /**
     * Drops the views NativeAdManager holds on the main activity's window.
     */
    public void onMainActivityDestroy(Activity activity) {
        NativeAdManager.getInstance().destory();
        if (mMainActivity != null) {
            mMainActivity.clear();
        }
    }

    /**
     * Nothing to swap: native ads do not depend on the SDK type.
     */
    public void resetMediation() {
    }
}
