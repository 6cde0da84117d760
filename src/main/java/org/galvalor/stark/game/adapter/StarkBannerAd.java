/*
 * Adapts Stark banners to BaseBannerMediation by forwarding load, show, hide, readiness and
 * listener calls to the BannerAdManager singleton. The adapter itself keeps only the activity to
 * show on, set by initWithActivity, onMainActivityCreate or a loadAd given a non-null activity,
 * and cleared in onMainActivityDestroy.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

import org.galvalor.stark.game.ads.banner.BannerAdManager;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.base.BaseBannerMediation;

/**
 * Banners through Stark: BannerAdManager loads native ads and shows one over the main activity's
 * decor view, at the top ("t") or bottom ("b").
 */
public class StarkBannerAd extends BaseBannerMediation {

    private static final String TAG = "Stark.Game.StarkBannerAd";
    private static final boolean DEBUG = false;

    /**
     * Held weakly so the adapter does not keep a finished activity alive; get() yields null once
     * it is collected or cleared.
     */
    private WeakReference<Activity> mActivity;

    @Override
    public void init(Context context) {
    }

    @Override
    public void initWithActivity(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void loadAd(Activity activity) {
        if (activity != null) {
            // A null activity keeps the previously stored one.
            mActivity = new WeakReference<Activity>(activity);
        }
        BannerAdManager.getInstance().loadBannerAd();
    }

    /**
     * The location is "t" or "b". Nothing is shown without a live activity.
     */
    @Override
    public boolean showAd(String location) {
        Activity activity = mActivity != null ? mActivity.get() : null;
        if (activity == null) {
            return false;
        }
        // Readiness is read before the show request, which is made whether or not an ad is ready;
        // the return value reports that earlier readiness.
        boolean ready = isAdReady();
        BannerAdManager.getInstance().showBannerAd(activity, location);
        return ready;
    }

    @Override
    public void hideBannerAd() {
        BannerAdManager.getInstance().hideAd();
    }

    @Override
    public boolean isAdReady() {
        return BannerAdManager.getInstance().isBannerAdReady();
    }

    @Override
    public void setAdLoaderListener(AdLoadListener listener) {
        BannerAdManager.getInstance().setAdLoadListener(listener);
    }

    @Override
    public void setAdEventListener(GameBannerEventAdListener listener) {
        BannerAdManager.getInstance().setBannerEventListener(listener);
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        initWithActivity(activity);
    }

    /**
     * Drops the views BannerAdManager holds on the main activity's window.
     */
    @Override
    public void onMainActivityDestroy(Activity activity) {
        // Clearing the reference afterwards makes showAd return false until a new activity is
        // supplied.
        BannerAdManager.getInstance().destory();
        if (mActivity != null) {
            mActivity.clear();
        }
    }
}
