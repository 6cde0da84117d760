/*
 * Routes the game's rewarded-video calls to a single adapter that MediationFactory picks from the
 * cloud SDK strategy. Loads, shows and adapter swaps are posted to a main-looper Handler. The main
 * activity is held weakly, so a load called without an activity can fall back to it.
 * resetMediation replaces the adapter when the strategy changes, onMainActivityCreate schedules a
 * replacement if the first lookup found no adapter, and onMainActivityDestroy drops all queued
 * work and the activity reference.
 */
package org.galvalor.stark.game.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.base.BaseRewardedMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;

/**
 * Singleton that forwards rewarded calls to the adapter MediationFactory selects. Every call checks
 * for null because the factory returns null for an unknown strategy.
 */
public class RewardedDispatcher extends BaseRewardedMediation {
    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.RewardedDispatcher";
    private static RewardedDispatcher INSTANCE;
    /**
     * The current adapter. It changes only inside the runnable posted by resetMediation, and it
     * stays null while the factory has no adapter for the strategy.
     */
    private BaseRewardedMediation mRewardedMediation;
    /**
     * Held weakly so the singleton does not keep a destroyed activity alive; it is set by
     * onMainActivityCreate.
     */
    private WeakReference<Activity> mMainActivity;

    /**
     * Adapter loads, shows and swaps all pass through this handler, so they run on the main thread
     * in the order they were posted.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @NonNull
    public synchronized static RewardedDispatcher getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RewardedDispatcher();
        }

        return INSTANCE;
    }

    private RewardedDispatcher() {
        // The adapter is chosen once here; a changed strategy only takes effect through
        // resetMediation.
        mRewardedMediation = MediationFactory.getRewardedMediation();
    }

    @Override
    public void init(Context context) {
        if (mRewardedMediation != null) {
            mRewardedMediation.init(context);
        }
    }

    @Override
    public void initWithActivity(Activity activity) {
        if (mRewardedMediation != null) {
            mRewardedMediation.initWithActivity(activity);
        }
    }

    @Override
    public void loadAd(final Activity activity) {
        // Loads only when both the global game-ad switch and the rewarded switch are on.
        boolean isGameAdEnabled = StarkAdCloudProp.getInstance().isGameAdEnable();
        if (isGameAdEnabled) {
            boolean isAdEnabled = StarkAdCloudProp.getInstance().isRewardAdEnable();
            if (isAdEnabled) {
                GameAlexLogger.logDispatchLoad(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.REWARD);
                if (mRewardedMediation != null) {
                    // The runnable reads mRewardedMediation again when it runs, so it uses
                    // whichever adapter is current at that moment, not necessarily the one checked
                    // above.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // fall back to the main activity when no activity is given
                            Activity targetActivity = (activity == null && mMainActivity != null) ? mMainActivity.get() : activity;
                            // When no activity was passed and the weak reference is empty or
                            // already cleared, the adapter receives null.
                            mRewardedMediation.loadAd(targetActivity);
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns true once the show is queued on the main thread, before the adapter runs, and false
     * when there is no adapter. The cloud switches are not checked here.
     */
    @Override
    public boolean showAd() {
        GameAlexLogger.logDispatchShow(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.REWARD);
        if (mRewardedMediation != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRewardedMediation.showAd();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean isAdReady() {
        if (mRewardedMediation != null) {
            // Called directly on the caller's thread rather than posted, so it reflects the
            // adapter's state at the moment of the call.
            return mRewardedMediation.isAdReady();
        }

        return false;
    }

    @Override
    public void setAdLoaderListener(AdLoadListener adLoaderListener) {
        if (mRewardedMediation != null) {
            mRewardedMediation.setAdLoaderListener(adLoaderListener);
        }
    }

    @Override
    public void setAdListener(GameRewardAdListener adListener) {
        if (mRewardedMediation != null) {
            mRewardedMediation.setAdListener(adListener);
        }
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        // The activity is stored before the adapter hook and the check, so the delayed swap from
        // verifyRewardedInstance can find it and init the new adapter.
        updateMainActivity(activity);
        if (mRewardedMediation != null) {
            mRewardedMediation.onMainActivityCreate(activity);
        }
        verifyRewardedInstance();
    }

    @Override
    public void onMainActivityStart(Activity activity) {
        if (mRewardedMediation != null) {
            mRewardedMediation.onMainActivityStart(activity);
        }
    }

    @Override
    public void onMainActivityResume(Activity activity) {
        if (mRewardedMediation != null) {
            mRewardedMediation.onMainActivityResume(activity);
        }
    }

    @Override
    public void onMainActivityPause(Activity activity) {
        if (mRewardedMediation != null) {
            mRewardedMediation.onMainActivityPause(activity);
        }
    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        if (mRewardedMediation != null) {
            mRewardedMediation.onMainActivityDestroy(activity);
        }
        if (mMainActivity != null) {
            mMainActivity.clear();
        }
        // Removing every queued post also cancels any pending load, show or swap, including the
        // delayed retry scheduled by verifyRewardedInstance.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Asks the factory for a new adapter on the main thread, so a changed SDK strategy takes
     * effect. Init runs only while the main activity is alive and not finishing.
     */
    public void resetMediation() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The factory may return null again; in that case every forwarding call stays a
                // no-op until the next reset.
                mRewardedMediation = MediationFactory.getRewardedMediation();
                if (mMainActivity != null) {
                    Activity ma = mMainActivity.get();
                    if (ma != null && !ma.isFinishing()) {
                        // These are the dispatcher's own methods, which forward to the new
                        // adapter: first the application context from StarkContext, then the live
                        // main activity.
                        init(StarkContext.sContext);
                        initWithActivity(ma);
                    }
                }
            }
        });
    }

    private void updateMainActivity(Activity activity) {
        if (mMainActivity != null) {
            mMainActivity.clear();
        }
        mMainActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Retries once after 1000 ms, and only when the constructor got no adapter.
     */
    private void verifyRewardedInstance() {
        if (mRewardedMediation == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetMediation();
                }
            }, 1000);
        }
    }
}
