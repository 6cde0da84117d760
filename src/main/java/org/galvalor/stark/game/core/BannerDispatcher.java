/*
 * Routes banner ad calls from the game to one adapter, which MediationFactory picks from the cloud
 * SDK strategy when the singleton is built. Each call is forwarded only if that adapter is
 * non-null. Loads must pass the master and banner cloud switches and then run on the main thread
 * through mHandler. onMainActivityCreate stores the main activity weakly and schedules a re-init
 * one second later. resetMediation re-initializes the same adapter with that activity, and
 * onMainActivityDestroy clears the activity and drops all queued work.
 */
package org.galvalor.stark.game.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.base.BaseBannerMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;

public class BannerDispatcher extends BaseBannerMediation {
    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.BannerDispatcher";
    private WeakReference<Activity> mMainActivity;
    private BaseBannerMediation baseBannerMediation;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    public static volatile BannerDispatcher instance;

    /**
     * Bound to the main looper, so every posted load and reset runs on the UI thread in post
     * order.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private BannerDispatcher() {
        // Chosen once here; the factory returns null for an unmatched strategy, which is why each
        // method checks it.
        baseBannerMediation = MediationFactory.getBannerMediation();
    }

    public static BannerDispatcher getInstance() {
        if (instance == null) {
            synchronized (BannerDispatcher.class) {
                if (instance == null) {
                    instance = new BannerDispatcher();
                }
            }
        }
        return instance;
    }

    public void setAdEventListener(GameBannerEventAdListener eventListener) {
        if (baseBannerMediation != null) {
            baseBannerMediation.setAdEventListener(eventListener);
        }
    }


    @Override
    public void init(Context context) {
        if (baseBannerMediation != null) {
            baseBannerMediation.init(context);
        }
    }

    @Override
    public void initWithActivity(Activity activity) {
        if (baseBannerMediation != null) {
            baseBannerMediation.initWithActivity(activity);
        }
    }

    @Override
    public void loadAd(final Activity activity) {
        // Both the global game switch and the banner switch must be on; otherwise the call does
        // nothing, not even logging.
        boolean isGameAdEnabled = StarkAdCloudProp.getInstance().isGameAdEnable();
        if (isGameAdEnabled) {
            boolean isAdEnabled = StarkAdCloudProp.getInstance().isBannerAdEnable();
            if (isAdEnabled) {
                // Logged before the adapter check, so a load is recorded even when no adapter
                // exists.
                GameAlexLogger.logDispatchLoad(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.BANNER);
                if (baseBannerMediation != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // fall back to the main activity when no activity is given
                            Activity targetActivity = (activity == null && mMainActivity!= null) ? mMainActivity.get() : activity;
                            // The fallback is evaluated when the runnable runs, so a cleared or
                            // collected main activity yields null, which is passed on as is.
                            baseBannerMediation.loadAd(targetActivity);
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs synchronously on the calling thread and returns the adapter's own result; no cloud
     * switch is checked.
     */
    public boolean showAd(String location) {
        GameAlexLogger.logDispatchShow(String.valueOf(StarkAdCloudProp.getInstance().getSelectSDKStratergy()), AdType.BANNER);
        if (baseBannerMediation != null) {
            return baseBannerMediation.showAd(location);
        }
        return false;
    }

    public void hideBannerAd() {
        if (baseBannerMediation != null) {
            baseBannerMediation.hideBannerAd();
        }
    }

    @Override
    public boolean isAdReady() {
        if (baseBannerMediation != null) {
            return baseBannerMediation.isAdReady();
        }

        return false;
    }

    public void setAdLoaderListener(AdLoadListener adLoaderListener) {
        if (baseBannerMediation != null) {
            baseBannerMediation.setAdLoaderListener(adLoaderListener);
        }
    }


    @Override
    public void onMainActivityCreate(Activity activity) {
        // The activity is stored first so the reset scheduled below can find it.
        updateMainActivity(activity);
        if (baseBannerMediation != null) {
            baseBannerMediation.onMainActivityCreate(activity);
        }
        verifyBannerInstance();
    }

    @Override
    public void onMainActivityStart(Activity activity) {
        if (baseBannerMediation != null) {
            baseBannerMediation.onMainActivityStart(activity);
        }
    }

    @Override
    public void onMainActivityResume(Activity activity) {
        if (baseBannerMediation != null) {
            baseBannerMediation.onMainActivityResume(activity);
        }
    }

    @Override
    public void onMainActivityPause(Activity activity) {
        if (baseBannerMediation != null) {
            baseBannerMediation.onMainActivityPause(activity);
        }
    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        if (baseBannerMediation != null) {
            baseBannerMediation.onMainActivityDestroy(activity);
        }

        if (mMainActivity != null) {
            mMainActivity.clear();
        }
        // Removes pending loads and the delayed reset, so none of them runs against the destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void updateMainActivity(Activity activity) {
        if (mMainActivity != null) {
            mMainActivity.clear();
        }
        mMainActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Always schedules a reset 1000 ms later, whether or not an adapter exists.
     */
    private void verifyBannerInstance() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetMediation();
            }
        }, 1000);
    }

    /**
     * Re-initializes the existing adapter on the main thread, first with the app context and then
     * with the main activity. It is skipped when no activity was stored, when it was collected or
     * when it is finishing, so a reset after destroy does nothing.
     */
    public void resetMediation() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMainActivity != null) {
                    Activity ma = mMainActivity.get();
                    if (ma != null && !ma.isFinishing()) {
                        init(StarkContext.sContext);
                        initWithActivity(ma);
                    }
                }
            }
        });
    }

}
