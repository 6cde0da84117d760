/*
 * Routes interstitial ad calls to one adapter from MediationFactory and forwards each call only
 * when that adapter is non-null. Loads are gated by the game and interstitial cloud switches and,
 * like shows, are posted to the main thread through mHandler. onMainActivityCreate keeps a weak
 * reference to the main activity and, only when no adapter exists, schedules a reset after one
 * second. resetMediation asks the factory again for an adapter under the current strategy and
 * initializes it with the stored activity; destroy clears that activity and cancels queued work.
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
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;
import org.galvalor.stark.game.base.BaseInterstitialMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;

public class InterstitialDispatcher extends BaseInterstitialMediation {
    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.InterstitialDispatcher";
    /**
     * Guarded by the synchronized getInstance, so the lazy creation happens once.
     */
    private static InterstitialDispatcher INSTANCE;
    private BaseInterstitialMediation mInterstitialMediation;
    private WeakReference<Activity> mMainActivity;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    @NonNull
    public synchronized static InterstitialDispatcher getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new InterstitialDispatcher();
        }

        return INSTANCE;
    }

    private InterstitialDispatcher() {
        // May be null when the strategy has no interstitial adapter; resetMediation can replace it
        // later.
        mInterstitialMediation = MediationFactory.getInterstitialMediation();
    }

    @Override
    public void init(Context context) {
        if (mInterstitialMediation != null) {
            mInterstitialMediation.init(context);
        }
    }

    @Override
    public void initWithActivity(Activity activity) {
        if (mInterstitialMediation != null) {
            mInterstitialMediation.initWithActivity(activity);
        }
    }

    @Override
    public void loadAd(final Activity activity) {
        // With either switch off the load is dropped silently and nothing is logged.
        boolean isGameAdEnabled = StarkAdCloudProp.getInstance().isGameAdEnable();
        if (isGameAdEnabled) {
            boolean isAdEnabled = StarkAdCloudProp.getInstance().isInterstitialAdEnable();
            if (isAdEnabled) {
                GameAlexLogger.logDispatchLoad(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.INTERSTITIAL);
                if (mInterstitialMediation != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // fall back to the main activity when no activity is given
                            Activity targetActivity = (activity == null && mMainActivity!= null) ? mMainActivity.get() : activity;
                            // A null target is passed through when neither an activity nor a live
                            // main activity is available.
                            mInterstitialMediation.loadAd(targetActivity);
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
    public boolean showAd() {
        // Logged even when no adapter exists, in which case the method returns false.
        GameAlexLogger.logDispatchShow(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.INTERSTITIAL);
        if (mInterstitialMediation != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mInterstitialMediation.showAd();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Answers synchronously from the adapter, and false when there is none.
     */
    public boolean isAdReady() {
        if (mInterstitialMediation != null) {
            return mInterstitialMediation.isAdReady();
        }

        return false;
    }

    public void setAdLoaderListener(AdLoadListener adLoaderListener) {
        if (mInterstitialMediation != null) {
            mInterstitialMediation.setAdLoaderListener(adLoaderListener);
        }
    }

    public void setAdListener(GameInterstitialAdListener adListener) {
        if (mInterstitialMediation != null) {
            mInterstitialMediation.setAdListener(adListener);
        }
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        // Must come before the verification so that a later reset has an activity to initialize.
        updateMainActivity(activity);
        if (mInterstitialMediation != null) {
            mInterstitialMediation.onMainActivityCreate(activity);
        }
        verifyInterstitialInstance();
    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        if (mInterstitialMediation != null) {
            mInterstitialMediation.onMainActivityDestroy(activity);
        }
        if (mMainActivity !=null ) {
            mMainActivity.clear();
        }
        // Drops pending loads, shows and any delayed reset queued on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void resetMediation() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Replaces the adapter even when one exists, using the strategy as it stands now;
                // a null result turns the init calls below into no-ops.
                mInterstitialMediation = MediationFactory.getInterstitialMediation();
                if (mMainActivity != null) {
                    Activity ma = mMainActivity.get();
                    // Initialization is skipped for a missing, collected or finishing activity,
                    // though the new adapter is still kept.
                    if (ma != null && !ma.isFinishing()) {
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

    private void verifyInterstitialInstance() {
        // Retries only a missing adapter. For example, with strategy 0 the factory gives null, and
        // one second later resetMediation asks again.
        if (mInterstitialMediation == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetMediation();
                }
            }, 1000);
        }
    }

}
